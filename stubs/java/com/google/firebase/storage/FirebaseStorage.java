// A stand-in for Firebase Storage, written for this project; it is not the real SDK.
// It serves the files of a local folder instead of a cloud bucket. The folder is named by the
// system property "firebase.storage.dir", or else the environment variable
// FIREBASE_STORAGE_DIR; it is read at each request. See StorageReference.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    static final String DIR_PROPERTY = "firebase.storage.dir";
    static final String DIR_VARIABLE = "FIREBASE_STORAGE_DIR";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private long maxDownloadRetryTimeMillis;

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the storage. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The object at the given path from the root. */
    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    /** Kept for the callers; reading a local file never retries. */
    public void setMaxDownloadRetryTimeMillis(long maxDownloadRetryTimeMillis) {
        this.maxDownloadRetryTimeMillis = maxDownloadRetryTimeMillis;
    }

    /** The folder served, or null when neither setting names one. */
    File getFolder() {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.isEmpty())
            dir = System.getenv(DIR_VARIABLE);
        if (dir == null || dir.isEmpty())
            return null;
        return new File(dir);
    }
}
