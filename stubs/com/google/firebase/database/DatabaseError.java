// Stand-in for the Firebase Realtime Database, which can't be had here (see README.md).
package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database: a failed read. The in-memory database never fails,
 * so none is made.
 */
public class DatabaseError {
}
