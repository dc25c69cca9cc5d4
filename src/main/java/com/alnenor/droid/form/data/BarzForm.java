package com.alnenor.droid.form.data;

import java.util.Map;

/** A form parsed from its .regform JSON, with the values saved for it (field name to value). */
public class BarzForm {
    public Map<String, String> savedData;

    /** Never returns null. */
    public static BarzForm fromJsonString(String json, String name) {
        throw new UnsupportedOperationException("not yet");
    }
}
