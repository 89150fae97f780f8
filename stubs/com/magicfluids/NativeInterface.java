// Stand-in for the native fluid engine (com.magicfluids.NativeInterface, libfluidwallpaper.so): keeps what the app hands it and draws nothing.
package com.magicfluids;

import android.content.res.AssetManager;
import android.view.MotionEvent;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class NativeInterface {
    private AssetManager assets;
    private Config config;
    private int width;
    private int height;
    private boolean preview;
    private boolean created;
    private boolean resumed;
    private boolean halfFloatTextures;
    private boolean halfFloatColorBuffers;
    private int contextRestarts;
    private boolean paused;
    private float pitch;
    private float roll;
    private int rotation;
    private long frames;
    /** Touches handed over since the last frame, copied because the caller reuses its wrappers. */
    private final ArrayDeque<MotionEventWrapper> pending = new ArrayDeque<>();
    /** Pointers down, by id: {x, y}. */
    private final Map<Integer, float[]> pointers = new HashMap<>();

    public synchronized void setAssetManager(AssetManager assets) {
        this.assets = assets;
    }

    public synchronized void onCreate(int width, int height, boolean preview) {
        this.width = width;
        this.height = height;
        this.preview = preview;
        created = true;
    }

    public synchronized void onResume() {
        resumed = true;
    }

    public synchronized void onDestroy() {
        created = false;
        resumed = false;
        pending.clear();
        pointers.clear();
    }

    public synchronized void setAvailableGPUExtensions(boolean textureHalfFloat, boolean colorBufferHalfFloat) {
        halfFloatTextures = textureHalfFloat;
        halfFloatColorBuffers = colorBufferHalfFloat;
    }

    public synchronized void onGLContextRestarted() {
        contextRestarts++;
    }

    public synchronized void windowChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void updateConfig(Config config) {
        this.config = config;
    }

    public synchronized void onMotionEvent(MotionEventWrapper event) {
        MotionEventWrapper copy = new MotionEventWrapper();
        copy.set(event);
        pending.add(copy);
    }

    /** One frame: takes the sensor values and, unless paused, applies the queued touches. */
    public synchronized void updateApp(boolean paused, boolean flag, float pitch, float roll, int rotation) {
        this.paused = paused;
        this.pitch = pitch;
        this.roll = roll;
        this.rotation = rotation;
        if (paused) {
            return;
        }
        MotionEventWrapper e;
        while ((e = pending.poll()) != null) {
            switch (e.Type) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_MOVE:
                    pointers.put(e.ID, new float[] {e.PosX, e.PosY});
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    pointers.remove(e.ID);
                    break;
                default:
                    break;
            }
        }
        frames++;
    }
}
