// Stand-in for the Firebase realtime database client: one node of the JSON tree. Children come in
// the order of their keys; getValue maps an object's fields onto a class through its setters.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        // Keys sort as plain strings, so "10" comes before "9"; the real client puts integer-like
        // keys first, in numeric order.
        TreeMap<String, DataSnapshot> children = new TreeMap<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                children.put(key, new DataSnapshot(object.opt(key)));
            }
        }
        return new ArrayList<>(children.values());
    }

    /**
     * A null node throws here; the real client returns null.
     */
    public <T> T getValue(Class<T> valueType) {
        try {
            T result = valueType.getConstructor().newInstance();
            JSONObject object = (JSONObject) value;
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && method.getParameterCount() == 1) {
                    String field = name.substring(3, 4).toLowerCase() + name.substring(4);
                    if (object.has(field)) {
                        method.invoke(result, String.valueOf(object.get(field)));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            throw new IllegalStateException("Can't map " + value + " onto " + valueType, e);
        }
    }
}
