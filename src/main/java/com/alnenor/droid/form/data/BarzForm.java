package com.alnenor.droid.form.data;

import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/** A form parsed from its .regform JSON, with the values saved for it (field name to value). */
public class BarzForm {
    public String name;
    public String title;
    public List<Field> fields = J.newArrayList();
    public Map<String, String> savedData;

    /** One input: its key in the saved data, label, type (text, email, phone, number) and whether it must be filled. */
    public static class Field {
        public String name;
        public String label;
        public String type;
        public boolean required;
    }

    /** Never returns null; JSON that can't be read gives a form without fields. */
    public static BarzForm fromJsonString(String json, String name) {
        BarzForm form = new BarzForm();
        form.name = name;
        try {
            JSONObject o = new JSONObject(json);
            form.title = o.optString("title", name);
            JSONArray fields = o.getJSONArray("fields");
            for (int i = 0; i < fields.length(); i++) {
                JSONObject f = fields.getJSONObject(i);
                Field field = new Field();
                field.name = f.getString("name");
                field.label = f.optString("label", field.name);
                field.type = f.optString("type", "text");
                field.required = f.optBoolean("required");
                form.fields.add(field);
            }
        } catch (JSONException e) {
            L.p("Bad form %s: %s", name, e.getMessage());
        }
        return form;
    }

    @Override
    public String toString() {
        return name + ": " + fields.size() + " fields, saved " + savedData;
    }
}
