/*
 * Walks nested maps one key at a time, each step wrapping the found value anew.
 */
package com.eltavel.sdk.util;

import java.util.Map;

public class JsonUtils {
    private final Object object;

    private JsonUtils(Object object) {
        this.object = object;
    }

    public static JsonUtils create(Object object) {
        return new JsonUtils(object);
    }

    public JsonUtils getObjectValue(String key) {
        // Throws ClassCastException when the wrapped value is not a Map; a missing key wraps null,
        // and the next step then throws NullPointerException.
        return new JsonUtils(((Map<?, ?>) object).get(key));
    }

    public Object getObject() {
        return object;
    }
}
