// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): the bucket is the local folder that the system property fluidwallpaper.storage.root names; no network.
package com.google.firebase.storage;

public class FirebaseStorage {
    /** System property naming the local folder that stands for the default bucket. */
    public static final String ROOT_PROPERTY = "fluidwallpaper.storage.root";
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
