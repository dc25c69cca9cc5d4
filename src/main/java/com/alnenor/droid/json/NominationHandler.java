/*
 * Parses a JSON array of nomination objects from a stream into a list of BarzNomination, one per
 * object and in array order. It reads token by token with a Jackson streaming parser made by the
 * shared NodeHandler.JSON factory. The four known keys fill int fields, and the value of any other
 * key is skipped whole.
 */
package com.alnenor.droid.json;

import com.alnenor.droid.data.BarzNomination;
import com.alnenor.droid.util.J;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** Reads [{"nid":..,"campaign":..,"campaign_category":..,"nominee":..}, ...]. */
public final class NominationHandler {

    private NominationHandler() {
    }

    public static List<BarzNomination> fromStream(InputStream is) throws IOException {
        List<BarzNomination> list = J.newArrayList();
        try (JsonParser p = NodeHandler.JSON.createParser(is)) {
            // Any top-level value other than an array, including an empty stream, fails here
            // before anything is read.
            if (p.nextToken() != JsonToken.START_ARRAY) {
                throw new JsonParseException(p, "Expected an array of nominations");
            }
            // The loop ends at the first token that is not an object start, normally END_ARRAY,
            // and returns what has been read so far.
            while (p.nextToken() == JsonToken.START_OBJECT) {
                BarzNomination n = new BarzNomination();
                while (p.nextToken() == JsonToken.FIELD_NAME) {
                    String key = p.currentName();
                    // Moves onto the field's value. getValueAsInt converts a numeric string too,
                    // and gives 0 for values it cannot convert.
                    p.nextToken();
                    if ("nid".equals(key)) {
                        n.nid = p.getValueAsInt();
                    } else if ("campaign".equals(key)) {
                        n.campaign = p.getValueAsInt();
                    } else if ("campaign_category".equals(key)) {
                        n.campaignCategory = p.getValueAsInt();
                    } else if ("nominee".equals(key)) {
                        n.nominee = p.getValueAsInt();
                    } else {
                        // For a nested object or array this skips to its matching end, so the
                        // inner loop next sees the following FIELD_NAME; for a scalar it does
                        // nothing.
                        p.skipChildren();
                    }
                }
                list.add(n);
            }
        }
        return list;
    }
}
