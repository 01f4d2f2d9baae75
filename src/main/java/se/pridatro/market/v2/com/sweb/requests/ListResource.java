package se.pridatro.market.v2.com.sweb.requests;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import se.pridatro.market.v2.com.sweb.SwebResource;
import se.pridatro.market.v2.com.sweb.requests.list.enums.UserListType;
import se.pridatro.market.v2.com.sweb.requests.list.tiles.AppDetailTile;
import se.pridatro.market.v2.com.sweb.requests.list.tiles.AppTile;
import se.pridatro.market.v2.com.sweb.requests.list.tiles.ImageTile;
import se.pridatro.market.v2.com.sweb.requests.list.tiles.MultiTile;
import se.pridatro.market.v2.com.sweb.requests.list.tiles.UserTile;
import se.pridatro.market.v2.com.sweb.requests.list.tiles.WebTile;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;

/**
 * A page of a list of the store: a top list, a category, search hits, given app ids, the user's
 * own apps, friends. Pages are asked for by startIndex and entriesCount.
 */
public class ListResource extends SwebResource<ListResource.ListReq, ListResource.ListResp> {

    public ListResource() {
        super(ListReq.class, ListResp.class);
    }

    /**
     * Whose list: PRIVATE = the signed-in user's (own apps, a friend's apps), PRIVATE_MY_FRIENDS =
     * the user's friends, PUBLIC_EXTEND = a public list with details, PUBLIC = a public list.
     */
    public enum Mode {
        PRIVATE,
        PRIVATE_MY_FRIENDS,
        PUBLIC_EXTEND,
        PUBLIC
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("ListReq")
    public static class ListReq {
        public Mode mode;
        /** A named list, e.g. a top list's id. */
        public String listId;
        public Boolean myApps;
        public Boolean myPaidApps;
        public String query;
        /** App ids, or package names, of the apps asked for. */
        public List<String> appIds;
        public Integer categoryId;
        public String sortOrder;
        public String filter;
        public Integer startIndex;
        public Integer entriesCount;
        public String cacheKey;
        public UserListType userListType;
        /** The user whose apps are asked for. */
        public String userId;

        public ListReq(Mode mode) {
            this.mode = mode;
        }
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped("ListResp")
    public static class ListResp {
        public List<Tile> tile;
        public String title;
        /** Entries of the whole list, over all pages. */
        public Integer totalNumberOfApps;
        public List<AppTile> appTile;

        public ListResp() {
        }
    }

    /**
     * Base of the tiles of a list answer. On the wire a tile is wrapped in its type's name:
     * {"AppTile": {...}}.
     */
    @JsonAdapter(TileAdapterFactory.class)
    public abstract static class Tile {
        /** The tile's size in the grid; null = the default size. */
        public DisplayConfig displayConfig;
    }

    /**
     * A tile's size: width and height in grid cells, or the full row; dynamicHeight lets a
     * full-row image keep its own aspect.
     */
    public static class DisplayConfig {
        public Integer width;
        public Integer height;
        public Boolean fullWidth;
        public Boolean dynamicHeight;

        public DisplayConfig() {
        }
    }

    /**
     * Reads and writes a Tile in its wrapped form, {"AppTile": {...}}; an unknown type reads as
     * null.
     */
    public static class TileAdapterFactory implements TypeAdapterFactory {
        private static final Map<String, Class<? extends Tile>> TYPES = new HashMap<>();

        static {
            TYPES.put("AppTile", AppTile.class);
            TYPES.put("AppDetailTile", AppDetailTile.class);
            TYPES.put("ImageTile", ImageTile.class);
            TYPES.put("MultiTile", MultiTile.class);
            TYPES.put("UserTile", UserTile.class);
            TYPES.put("WebTile", WebTile.class);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != Tile.class) {
                return null;
            }
            TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
            return (TypeAdapter<T>) new TypeAdapter<Tile>() {
                @Override
                public void write(JsonWriter out, Tile value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    JsonObject wrapped = new JsonObject();
                    wrapped.add(value.getClass().getSimpleName(), gson.toJsonTree(value, value.getClass()));
                    elements.write(out, wrapped);
                }

                @Override
                public Tile read(JsonReader in) throws IOException {
                    JsonElement element = elements.read(in);
                    if (element == null || !element.isJsonObject()) {
                        return null;
                    }
                    for (Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                        Class<? extends Tile> tileClass = TYPES.get(entry.getKey());
                        if (tileClass != null) {
                            return gson.fromJson(entry.getValue(), tileClass);
                        }
                    }
                    return null;
                }
            };
        }
    }
}
