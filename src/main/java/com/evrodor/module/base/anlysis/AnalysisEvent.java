/*
 * Builds one analysis event as a Gson JsonObject, filled through chained put calls, and hands it
 * to AnalysisManager through send. toJson gives the text form of the same object.
 */
package com.evrodor.module.base.anlysis;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * One analysis event: its id ("_ei"), the time it was created ("_et") and its parameters, recorded
 * through AnalysisManager by send().
 */
public class AnalysisEvent {

    /**
     * Every put writes into this object. Its reserved keys "_ei" and "_et" can be replaced by a
     * put with the same key, because a JsonObject keeps one value per key.
     */
    private final JsonObject content = new JsonObject();

    private AnalysisEvent(String eventId) {
        content.addProperty("_ei", eventId);
        // Milliseconds since the epoch, taken when the event is created, not when it is sent.
        content.addProperty("_et", System.currentTimeMillis());
    }

    public static AnalysisEvent create(String eventId) {
        return new AnalysisEvent(eventId);
    }

    /**
     * Null keys and values are left out; strings, numbers, booleans and characters are stored as
     * they are, anything else as its JSON tree.
     */
    public AnalysisEvent put(String key, Object value) {
        if (key == null || value == null) {
            return this;
        }
        if (value instanceof String) {
            content.addProperty(key, (String) value);
        } else if (value instanceof Number) {
            content.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            content.addProperty(key, (Boolean) value);
        } else if (value instanceof Character) {
            content.addProperty(key, (Character) value);
        } else if (value instanceof CharSequence) {
            content.addProperty(key, value.toString());
        } else {
            // A new default Gson serializes the object's fields as they are when put is called.
            // Later changes to that object do not reach the event.
            content.add(key, new Gson().toJsonTree(value));
        }
        return this;
    }

    /**
     * The event as JSON text, or null when it can't be written.
     */
    public String toJson() {
        try {
            return content.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void send() {
        // Passes this event to AnalysisManager.onEvent.
        AnalysisManager.onEvent(this);
    }
}
