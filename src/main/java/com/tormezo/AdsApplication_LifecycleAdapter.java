/*
 * Routes process lifecycle events to AdsApplication: a start event calls onMoveToForeground and a
 * stop event calls onMoveToBackground. Every other event is ignored, as is the catch-all pass
 * flagged by onAny. When a logger is supplied, each call happens only if the logger approves it.
 */
package com.tormezo;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AdsApplication_LifecycleAdapter implements  GeneratedAdapter {

  public final AdsApplication mReceiver;

  public AdsApplication_LifecycleAdapter(AdsApplication mReceiver) {
    this.mReceiver = mReceiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner,
      Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        mReceiver.onMoveToForeground();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
        mReceiver.onMoveToBackground();
      }
      return;
    }
  }
}
