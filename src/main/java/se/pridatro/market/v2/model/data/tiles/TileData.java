package se.pridatro.market.v2.model.data.tiles;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import se.pridatro.market.v2.model.data.TileConfiguration;
import se.pridatro.market.v2.model.data.TileListData;

/**
 * Data of one tile in a grid or carousel. The factories pick the tile view by the concrete class
 * and by its style.
 */
@JsonAdapter(TileData.GsonAdapterFactory.class)
public interface TileData {

    /**
     * Size of the tile in grid cells.
     */
    TileConfiguration style();

    /**
     * Lets Gson write and read a value declared as TileData, such as an element of a
     * TileListData: it is written as {"class": concrete class, "data": {...}} and read back as that
     * class. Lists inside a list come as plain arrays (Gson's collection handling takes them
     * first) and are read back as a TileListData.
     */
    class GsonAdapterFactory implements TypeAdapterFactory {

        private static final String CLASS = "class";
        private static final String DATA = "data";

        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
            if (type.getRawType() != TileData.class) {
                return null;
            }
            return (TypeAdapter<T>) new TypeAdapter<TileData>() {
                @Override
                public void write(JsonWriter out, TileData tile) throws IOException {
                    if (tile == null) {
                        out.nullValue();
                        return;
                    }
                    JsonObject object = new JsonObject();
                    object.addProperty(CLASS, tile.getClass().getName());
                    object.add(DATA, gson.toJsonTree(tile, tile.getClass()));
                    gson.toJson(object, out);
                }

                @Override
                public TileData read(JsonReader in) throws IOException {
                    return fromTree(gson.fromJson(in, JsonElement.class));
                }

                private TileData fromTree(JsonElement element) {
                    if (element == null || element.isJsonNull()) {
                        return null;
                    }
                    if (element.isJsonArray()) {
                        TileListData list = new TileListData();
                        for (JsonElement item : element.getAsJsonArray()) {
                            list.add(fromTree(item));
                        }
                        return list;
                    }
                    JsonObject object = element.getAsJsonObject();
                    try {
                        Class<?> tileClass = Class.forName(object.get(CLASS).getAsString());
                        return (TileData) gson.fromJson(object.get(DATA), tileClass);
                    } catch (ClassNotFoundException e) {
                        throw new JsonParseException(e);
                    }
                }
            };
        }
    }
}
