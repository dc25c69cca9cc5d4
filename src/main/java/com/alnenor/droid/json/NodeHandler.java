/*
 * Streams nodes from JSON with Jackson's token parser rather than by binding to classes.
 * fromStream requires a top-level array and hands each object to readNode. readNode walks the
 * fields, reads "votes" as contest-to-count pairs, skips nested values and unmapped keys, and
 * stores scalars through box. box converts each scalar by the column type that BofDB.NODE_MAPPINGS
 * gives for its key. getFreshNodes takes the same path.
 */
package com.alnenor.droid.json;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BofDB;
import com.alnenor.droid.util.J;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Reads nodes from a JSON array of objects keyed by the nodes columns (BofDB.NODE_MAPPINGS), each
 * value boxed as its column needs (latitude/longitude as Double); "votes" maps contest nids to
 * vote counts. Other keys are skipped.
 */
public final class NodeHandler {

    /**
     * A single shared factory; Jackson factories are reusable across parsers once configured.
     */
    static final JsonFactory JSON = new JsonFactory();

    private NodeHandler() {
    }

    public static List<BarzDrupalNode> fromStream(InputStream is) throws IOException {
        List<BarzDrupalNode> nodes = J.newArrayList();
        try (JsonParser p = JSON.createParser(is)) {
            // A top-level object or scalar is rejected before any node is read.
            if (p.nextToken() != JsonToken.START_ARRAY) {
                throw new JsonParseException(p, "Expected an array of nodes");
            }
            // Stops at the array's end or at the first element that is not an object; anything
            // after that is not read.
            while (p.nextToken() == JsonToken.START_OBJECT) {
                nodes.add(readNode(p));
            }
        }
        return nodes;
    }

    /** The reply to a nids request has the dump's format. */
    public static List<BarzDrupalNode> getFreshNodes(InputStream is) throws IOException {
        return fromStream(is);
    }

    private static BarzDrupalNode readNode(JsonParser p) throws IOException {
        BarzDrupalNode node = BarzDrupalNode.empty();
        while (p.nextToken() == JsonToken.FIELD_NAME) {
            String key = p.currentName();
            // Moves to the value, so t is the value's token and box reads it directly.
            JsonToken t = p.nextToken();
            BofDB.ObjectType type = BofDB.NODE_MAPPINGS.get(key);
            if ("votes".equals(key) && t == JsonToken.START_OBJECT) {
                while (p.nextToken() == JsonToken.FIELD_NAME) {
                    // Keys are contest nids as text: {"12": 3} puts 3 under contest 12.
                    int contest = Integer.parseInt(p.currentName());
                    p.nextToken();
                    node.votes.put(contest, p.getValueAsInt());
                }
            } else if (t.isStructStart() || type == null) {
                // skipChildren passes over a whole nested array or object; on a scalar under an
                // unknown key it does nothing, and the next nextToken moves on.
                p.skipChildren();
            } else {
                node.setData(key, box(p, key, type));
            }
        }
        return node;
    }

    private static Object box(JsonParser p, String key, BofDB.ObjectType type) throws IOException {
        // JSON null and blank strings both give null: "" and "  " are stored as null rather than
        // as 0 or empty text.
        String text = p.currentToken() == JsonToken.VALUE_NULL ? "" : p.getText();
        if (text.trim().isEmpty()) {
            return null;
        }
        switch (type) {
            case Integer:
                // getValueAsInt also converts numeric strings, so "12" and 12 both give 12.
                return p.getValueAsInt();
            case Long:
                return p.getValueAsLong();
            case Double:
                return p.getValueAsDouble();
            case Float:
                return (float) p.getValueAsDouble();
            default:
                // Lower-cased with the English locale so "Coupon" always becomes "coupon",
                // whatever the device's locale.
                return "type".equals(key) ? text.toLowerCase(Locale.ENGLISH) : text;
        }
    }
}
