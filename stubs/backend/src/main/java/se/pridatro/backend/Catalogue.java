package se.pridatro.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's data: the store's apps, categories, top lists, start page, clubs, users
 * and store configuration, read from catalogue.json.
 */
public class Catalogue {
    public static final String RESOURCE = "/se/pridatro/backend/catalogue.json";
    /** Where the file is in the source tree, for runs whose class path lacks the resources. */
    public static final String SOURCE_PATH = "stubs/backend/src/main/resources/se/pridatro/backend/catalogue.json";

    public Store store;
    public Client client;
    public JsonObject storeConfig;
    public List<Club> clubs = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<App> apps = new ArrayList<>();
    public List<TopList> topLists = new ArrayList<>();
    public StartPage startPage;
    public List<User> users = new ArrayList<>();
    public Map<String, List<String>> friends = new LinkedHashMap<>();
    /** Per user id, the family's members (parental control) as the backend lists them. */
    public Map<String, List<JsonObject>> families = new LinkedHashMap<>();
    public Map<String, String> signingKeys = new LinkedHashMap<>();

    public static class Store {
        public String name;
        public String currency;
        public int defaultEntriesCount;
    }

    /** The store client itself, whose APK is served as its update. */
    public static class Client {
        public String packageName;
        public String title;
        public int versionCode;
        public String versionName;
    }

    public static class Club {
        public String club;
        public String title;
        public double price;
    }

    public static class Category {
        public int id;
        public String name;
    }

    public static class App {
        public int appId;
        public String packageName;
        public String title;
        public int categoryId;
        public double price;
        public int versionCode;
        public String versionName;
        /** ANDROID or HTML5. */
        public String platform;
        public int minSdkVersion;
        public String developer;
        public String description;
        public int screenshots;
        /** The download size the store lists, when it is not the served file's. */
        public Long fileSize;

        public boolean isHtml5() {
            return "HTML5".equals(platform);
        }
    }

    public static class TopList {
        public String id;
        public String title;
        public List<Integer> appIds = new ArrayList<>();
    }

    public static class StartPage {
        public String title;
        public List<Banner> banners = new ArrayList<>();
        /** Top list ids shown as carousels. */
        public List<String> carousels = new ArrayList<>();
    }

    public static class Banner {
        public String image;
        public String title;
        public String targetType;
        public Integer targetId;
        public String targetName;
        public String targetUri;
    }

    public static class User {
        public String userId;
        public String displayName;
        public String oneTimeToken;
    }

    /**
     * Reads the catalogue from the class path, else from the source tree (relative to the
     * working directory or to the repository root above it).
     */
    public static Catalogue load() throws IOException {
        InputStream in = Catalogue.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            Path path = Paths.get(SOURCE_PATH);
            if (!Files.exists(path)) {
                path = Paths.get("..", "..", SOURCE_PATH);
            }
            if (!Files.exists(path)) {
                throw new IOException("catalogue.json not found on the class path nor at " + SOURCE_PATH);
            }
            in = Files.newInputStream(path);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Catalogue.class);
        }
    }

    public static Catalogue load(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Catalogue.class);
        }
    }

    public App app(int appId) {
        for (App app : apps) {
            if (app.appId == appId) {
                return app;
            }
        }
        return null;
    }

    /** The app with that id or package name. */
    public App app(String idOrPackage) {
        for (App app : apps) {
            if (String.valueOf(app.appId).equals(idOrPackage) || app.packageName.equals(idOrPackage)) {
                return app;
            }
        }
        return null;
    }

    public Category category(int id) {
        for (Category category : categories) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    public TopList topList(String id) {
        for (TopList list : topLists) {
            if (list.id.equals(id)) {
                return list;
            }
        }
        return null;
    }

    public Club club(String club) {
        for (Club c : clubs) {
            if (c.club.equals(club)) {
                return c;
            }
        }
        return null;
    }

    public User user(String userId) {
        for (User user : users) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    public User userByToken(String oneTimeToken) {
        for (User user : users) {
            if (user.oneTimeToken != null && user.oneTimeToken.equals(oneTimeToken)) {
                return user;
            }
        }
        return null;
    }
}
