package app.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {

    /**
     * Both fields are static and shared by all instances. Parsing uses the latest constructor's
     * JSON, and invalid JSON returns the previous result or null.
     */
    static String rawJson;
    static JSONObject parsedJson;

    public JsonConverter(String json) {
        rawJson = json;
    }

    public JSONObject toJsonObject() {
        try {
            parsedJson = new JSONObject(rawJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsedJson;
    }
}
