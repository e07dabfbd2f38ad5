package app.common;

import c.b.b.k;
import c.b.b.m;
import c.b.b.n;
import c.b.b.p;
import c.b.b.w.g;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends n<JSONArray> {

    private p.b_2<JSONArray> listener;

    public JsonArrayRequest(String url, p.b_2<JSONArray> listener, p.a_2 errorListener) {
        // 1 = POST
        super(1, url, errorListener);
        this.listener = listener;

    }

    /**
     * Turns the raw response body into a JSONArray. Encoding and JSON errors are returned wrapped,
     * not thrown.
     */
    @Override
    protected p<JSONArray> F(k response) {
        try {
            String jsonString = new String(response.a,
                    g.d(response.b));
            return p.c(new JSONArray(jsonString),
                    g.c(response));
        } catch (UnsupportedEncodingException e) {
            return p.a(new m(e));
        } catch (JSONException je) {
            return p.a(new m(je));
        }
    }

    /**
     * Passes the parsed array to the listener given at construction, so that listener must not be
     * null.
     */
    @Override
    protected void e(JSONArray response) {
        listener.a(response);
    }
}
