/*
 * Keeps a local SQLite table of apps downloaded through the store, one row per app id, and looks
 * rows up by package name. registry writes or replaces a row and stamps it with the current time.
 * getApp, getAppCategory and getAppIdNumeric read the newest row for a package, and getApps lists
 * every row newest first. All access goes through one SQLiteOpenHelper built on the application
 * context.
 */
package se.pridatro.market.v2.compat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The My Apps database: the apps downloaded through the store, with their package name, title
 * and category.
 */
public class MyAppsDbAccess {

    private static final String DATABASE_NAME = "myapps.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which does nothing here, so the table
     * keeps its old schema.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE = "myapps";
    private static final String COLUMN_APP_ID = "appId";
    private static final String COLUMN_PACKAGE_NAME = "packageName";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_CATEGORY_NAME = "categoryName";
    private static final String COLUMN_DOWNLOADED_BY_USER = "downloadedByUser";
    private static final String COLUMN_REGISTERED = "registered";

    /**
     * read takes values by position, so this order must line up with its indexes, from appId at 0
     * to downloadedByUser at 4.
     */
    private static final String[] ALL_COLUMNS = {COLUMN_APP_ID, COLUMN_PACKAGE_NAME, COLUMN_TITLE,
            COLUMN_CATEGORY_NAME, COLUMN_DOWNLOADED_BY_USER, COLUMN_REGISTERED};

    private final Helper helper;

    @Inject
    public MyAppsDbAccess(Context context) {
        // Keeping the application context stops the helper from holding on to an activity; the
        // passed context is used only when getApplicationContext returns null.
        this.helper = new Helper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * Stores the app, replacing what was stored for its app id.
     */
    public void registry(int appId, String packageName, boolean downloadedByUser, String title, String categoryName) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_ID, appId);
        values.put(COLUMN_PACKAGE_NAME, packageName);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_CATEGORY_NAME, categoryName);
        values.put(COLUMN_DOWNLOADED_BY_USER, downloadedByUser ? 1 : 0);
        // The registration time orders the rows for getApp and getApps, so the latest registry
        // call for a package wins.
        values.put(COLUMN_REGISTERED, System.currentTimeMillis());
        // appId is the primary key, so CONFLICT_REPLACE swaps out the old row for that id, while
        // two ids with the same package name both stay.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The category of the app with this package, or null when it is not in My Apps. */
    public String getAppCategory(String packageName) {
        MyApp app = getApp(packageName);
        return app != null ? app.categoryName : null;
    }

    /** The app id of the app with this package, or -1 when it is not in My Apps. */
    public int getAppIdNumeric(String packageName) {
        MyApp app = getApp(packageName);
        // -1 means not found; CompatPackageIntentReceiver checks for it to skip packages that are
        // not store apps.
        return app != null ? app.appId : -1;
    }

    /** The app with this package (the latest registered), or null. */
    public MyApp getApp(String packageName) {
        // A null package returns null before the query, which would otherwise take it as a
        // selection argument.
        if (packageName == null) {
            return null;
        }
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, ALL_COLUMNS,
                COLUMN_PACKAGE_NAME + " = ?", new String[]{packageName},
                null, null, COLUMN_REGISTERED + " DESC", "1")) {
            // An empty result leaves moveToFirst false and gives null; try-with-resources closes
            // the cursor either way.
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    /** Every app in My Apps. */
    public List<MyApp> getApps() {
        List<MyApp> apps = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, ALL_COLUMNS,
                null, null, null, null, COLUMN_REGISTERED + " DESC")) {
            while (cursor.moveToNext()) {
                apps.add(read(cursor));
            }
        }
        return apps;
    }

    private static MyApp read(Cursor cursor) {
        MyApp app = new MyApp();
        app.appId = cursor.getInt(0);
        app.packageName = cursor.getString(1);
        app.title = cursor.getString(2);
        app.categoryName = cursor.getString(3);
        // registry stores 1 or 0, and any non-zero value reads as true.
        app.downloadedByUser = cursor.getInt(4) != 0;
        return app;
    }

    /**
     * One app of My Apps.
     */
    public static class MyApp {
        public int appId;
        public String packageName;
        public String title;
        public String categoryName;
        public boolean downloadedByUser;

        @Override
        public String toString() {
            return "MyApp(" + appId + ", " + packageName + ", " + title + ")";
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COLUMN_APP_ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_PACKAGE_NAME + " TEXT, "
                    + COLUMN_TITLE + " TEXT, "
                    + COLUMN_CATEGORY_NAME + " TEXT, "
                    + COLUMN_DOWNLOADED_BY_USER + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_REGISTERED + " INTEGER NOT NULL DEFAULT 0)");
            // This index serves the packageName lookups in getApp.
            db.execSQL("CREATE INDEX " + TABLE + "_" + COLUMN_PACKAGE_NAME + " ON " + TABLE
                    + " (" + COLUMN_PACKAGE_NAME + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
