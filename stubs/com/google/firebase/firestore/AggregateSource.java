// Stand-in for Firebase's AggregateSource (in-memory Firestore, for running the app here).
package com.google.firebase.firestore;

public enum AggregateSource {
    SERVER
}
