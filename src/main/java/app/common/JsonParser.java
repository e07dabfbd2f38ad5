package app.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Each instance parses its own JSON. Invalid JSON gives an empty object, so a caller's reads
     * fail with a JSONException.
     */
    private String rawJson;
    private JSONObject parsedJson;

    public JsonParser(String json) {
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
