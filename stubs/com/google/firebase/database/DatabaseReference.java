/*
 * Stand-in for the Firebase Realtime Database client's DatabaseReference: a path in the tree
 * that FirebaseDatabase reads.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, 0);
    }

    /**
     * A child path may hold several segments, such as "english/categories".
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Unlike in Firebase, segments holding '.', '#', '$', '[' or ']' don't throw here.
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(childPath);
    }

    /**
     * Every read already comes from the local file.
     */
    public void keepSynced(boolean keepSynced) {
    }
}
