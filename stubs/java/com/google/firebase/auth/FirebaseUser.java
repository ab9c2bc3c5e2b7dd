// A stand-in for Firebase Auth's user type, written for this project; it is not the real SDK.
// The app only uses it as the type of FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public class FirebaseUser {
}
