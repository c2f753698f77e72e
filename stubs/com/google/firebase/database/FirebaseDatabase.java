// Stand-in for the Firebase realtime database client (com.google.firebase:firebase-database),
// which the registry does not serve and whose server can't be had here. The database tree is
// read from the JSON file that the system property "firebase.database.file" names (by default
// the sample stubs/database.json). Only the members the app calls.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        // Unlike the real client, no path-character check throws here.
        return new DatabaseReference(System.getProperty("firebase.database.file", "stubs/database.json"), path);
    }
}
