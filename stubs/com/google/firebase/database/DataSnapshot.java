/*
 * Stand-in for the Firebase Realtime Database client's DataSnapshot: one node of the JSON tree,
 * its children in the service's key order, and its value mapped onto a class.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    /**
     * Keys that are 32-bit integers come first, by value; the others follow, as strings.
     */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInteger(a);
            Integer y = asInteger(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private final String key;
    /**
     * A JSONObject, a plain value, or null where there is no node.
     */
    private final Object node;
    private final List<String> childKeys = new ArrayList<>();

    DataSnapshot(String key, Object node, int limit) {
        this.key = key;
        this.node = node;
        if (node instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) node).keys(); keys.hasNext(); ) {
                childKeys.add(keys.next());
            }
            Collections.sort(childKeys, KEY_ORDER);
            if (limit > 0 && childKeys.size() > limit) {
                childKeys.subList(limit, childKeys.size()).clear();
            }
        }
    }

    public String getKey() {
        return key;
    }

    public long getChildrenCount() {
        return childKeys.size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String childKey : childKeys) {
            children.add(new DataSnapshot(childKey, ((JSONObject) node).opt(childKey), 0));
        }
        return children;
    }

    /**
     * A plain value comes back as it is. An object node fills a new instance of the class, made
     * with its no-argument constructor: each property through its setter, or else through a public
     * field of its name. Properties that the class lacks are skipped.
     */
    public <T> T getValue(Class<T> valueType) {
        if (node == null || valueType.isInstance(node)) {
            return valueType.cast(node);
        }
        // A plain value not already of the class throws here, such as an Integer asked for as
        // Long, whereas Firebase converts between number types.
        if (!(node instanceof JSONObject)) {
            throw new IllegalStateException("Can't convert " + node + " to " + valueType.getName());
        }
        try {
            T value = valueType.getConstructor().newInstance();
            for (String property : childKeys) {
                set(value, property, ((JSONObject) node).get(property));
            }
            return value;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new IllegalStateException("Can't map " + key + " onto " + valueType.getName() + ": " + e);
        }
    }

    private static void set(Object target, String property, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                method.invoke(target, convert(value, method.getParameterTypes()[0]));
                return;
            }
        }
        for (Field field : target.getClass().getFields()) {
            if (field.getName().equals(property) && !Modifier.isStatic(field.getModifiers())) {
                field.set(target, convert(value, field.getType()));
                return;
            }
        }
    }

    /**
     * Primitive types such as int never match here, so a setter or field of one throws, and any
     * non-object value becomes a String. Firebase converts numbers to primitives and wrappers
     * alike, and refuses a number for a String.
     */
    private static Object convert(Object value, Class<?> type) {
        if (type.isInstance(value)) {
            return value;
        }
        if (type == String.class && !(value instanceof JSONObject)) {
            return String.valueOf(value);
        }
        throw new IllegalStateException("Can't convert " + value + " to " + type.getName());
    }

    private static Integer asInteger(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
