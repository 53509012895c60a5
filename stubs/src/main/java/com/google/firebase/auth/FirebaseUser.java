// Stand-in for Firebase Authentication's user: an anonymous user of this device.
package com.google.firebase.auth;

/**
 * Has no uid or other members, unlike Firebase's FirebaseUser.
 */
public final class FirebaseUser {
}
