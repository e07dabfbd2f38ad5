package app.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {

    /**
     * Each instance parses its own JSON. Invalid JSON gives an empty object, so a caller's reads
     * fail with a JSONException.
     */
    String rawJson;
    JSONObject parsedJson;

    public JsonConverter(String json) {
        rawJson = json;
    }

    public JSONObject toJsonObject() {
        try {
            parsedJson = new JSONObject(rawJson);
        } catch (JSONException e) {
            e.printStackTrace();
            parsedJson = new JSONObject();
        }

        return parsedJson;
    }
}
