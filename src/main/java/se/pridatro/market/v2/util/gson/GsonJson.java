package se.pridatro.market.v2.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shared Gson instances. Both honour {@link AdvancedTypeAdapterFactory.SerializedAsWrapped};
 * only {@link #strictGson} fails on a missing {@link Required} field.
 */
public class GsonJson {

    /**
     * Fails the parse (JsonSyntaxException) when a {@link Required} field is missing.
     */
    public static Gson strictGson = new GsonBuilder()
            .registerTypeAdapterFactory(new AdvancedTypeAdapterFactory(true))
            .create();

    /**
     * Reads objects whatever fields they lack; for logging and local payloads.
     */
    public static Gson tolerantGson = new GsonBuilder()
            .registerTypeAdapterFactory(new AdvancedTypeAdapterFactory(false))
            .setLenient()
            .create();

    /**
     * strictGson for callers that want an org.json JSONObject, e.g. for a Volley request body.
     */
    public static JsonObjectAdapter wrappedJsonObjectAdapter = new JsonObjectAdapter(strictGson);

    /**
     * Converts objects to and from JSON objects with the given Gson.
     */
    public static class JsonObjectAdapter {

        private final Gson gson;

        public JsonObjectAdapter(Gson gson) {
            this.gson = gson;
        }

        /**
         * @throws IllegalArgumentException when the value does not serialize to a JSON object
         */
        public JSONObject toJson(Object value) {
            try {
                return new JSONObject(gson.toJson(value));
            } catch (JSONException e) {
                throw new IllegalArgumentException("Not a JSON object: " + value, e);
            }
        }

        /**
         * Returns null for empty input.
         */
        public <T> T fromJson(String json, Class<T> type) throws JsonSyntaxException {
            return gson.fromJson(json, type);
        }
    }
}
