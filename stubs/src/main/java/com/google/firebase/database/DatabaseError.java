// Stand-in for Firebase's DatabaseError: a read failed.
package com.google.firebase.database;

/**
 * Has no code or message, unlike Firebase's DatabaseError.
 */
public final class DatabaseError {

    DatabaseError() {
    }
}
