// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): progress callback of a transfer.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
