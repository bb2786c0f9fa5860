/*
 * Serializes any subclass instance to JSON through one shared Gson, including the subclass's
 * private fields.
 */
package com.wellaro.deviceevents.callbacks;

import com.google.gson.Gson;

public abstract class CallbackArguments {
    protected static Gson gson = new Gson();
    public String toJSON() {
        return gson.toJson(this);
    }
}
