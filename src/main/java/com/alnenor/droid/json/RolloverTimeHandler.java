package com.alnenor.droid.json;

import com.alnenor.droid.rest.BestOfNetUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;

/** Reads the get_variable reply (a number, or a string holding one) as an Integer of seconds. */
public enum RolloverTimeHandler implements BestOfNetUtils.ResponseHandler {
    INSTANCE;

    @Override
    public Object handle(InputStream is) throws IOException {
        try (JsonParser p = NodeHandler.JSON.createParser(is)) {
            JsonToken t = p.nextToken();
            if (t == null || !t.isScalarValue()) {
                throw new JsonParseException(p, "Expected the rollover time");
            }
            return Integer.valueOf(p.getText().trim());
        }
    }
}
