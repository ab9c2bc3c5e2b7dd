// A stand-in for Firebase Auth, written for this project; it is not the real SDK.
// Firebase Auth is a sign-in service that is not available to this build. Nothing in the app
// signs in through it, so no user is ever set: getCurrentUser() stays null.
package com.google.firebase.auth;

public class FirebaseAuth {

    /** Called when the signed-in user changes. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** As with the real service, a new listener is told the current state at once. */
    public void addAuthStateListener(AuthStateListener listener) {
        listener.onAuthStateChanged(this);
    }
}
