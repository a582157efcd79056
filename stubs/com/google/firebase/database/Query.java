/*
 * Stand-in for the Firebase Realtime Database client's Query: reads the node at its path, with
 * at most the first limit children in key order.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Query {

    final List<String> path;
    /**
     * 0 keeps every child.
     */
    private final int limit;
    /**
     * The listeners added through this query and not removed.
     */
    private final List<ValueEventListener> listeners = new ArrayList<>();

    Query(List<String> path, int limit) {
        this.path = path;
        this.limit = limit;
    }

    /**
     * A limit of zero or below keeps every child here, unlike Firebase, which throws
     * IllegalArgumentException.
     */
    public Query limitToFirst(int limit) {
        return new Query(path, limit);
    }

    /**
     * Like the service, answers on the main thread after this call has returned: onDataChange
     * with the node (a missing node has no children), or onCancelled when the database can't be
     * read; nothing once the listener is removed. The file has no later changes to report.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                Object node;
                try {
                    node = FirebaseDatabase.readTree();
                } catch (IOException | JSONException e) {
                    listener.onCancelled(new DatabaseError(e.toString()));
                    return;
                }
                for (String segment : path) {
                    node = node instanceof JSONObject ? ((JSONObject) node).opt(segment) : null;
                }
                String key = path.isEmpty() ? null : path.get(path.size() - 1);
                listener.onDataChange(new DataSnapshot(key, node, limit));
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
