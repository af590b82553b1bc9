// Stand-in for firebase-auth's FirebaseUser (not served): the type of FirebaseAuth's current user,
// of which the stand-in never has one.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
