package se.pridatro.market.v2.model.sources;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Observable;

import java.util.NoSuchElementException;

import javax.inject.Inject;

import se.pridatro.market.v2.model.data.CommentData;
import se.pridatro.market.v2.util.gson.GsonJson;
import se.pridatro.market.v2.util.resultset.Failure;
import se.pridatro.market.v2.util.resultset.Result;
import se.pridatro.market.v2.util.resultset.Success;

/**
 * The comments the user wrote, kept on the device (SharedPreferences, as JSON) under the app id
 * as a string, so an unsent or sent comment can be shown again.
 */
public class CommentDatabaseSource {

    private static final String PREFERENCES = "CommentDatabaseSource";

    private final Context context;

    @Inject
    public CommentDatabaseSource(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Emits the comment stored under the key as a Success, or a Failure when there is none.
     */
    public Observable<Result<CommentData>> asObservable(String key) {
        return Observable.fromCallable(() -> {
            String json = getPreferences().getString(key, null);
            CommentData data = json != null ? GsonJson.tolerantGson.fromJson(json, CommentData.class) : null;
            return data != null
                    ? new Success<>(data)
                    : new Failure<CommentData>(new NoSuchElementException("No comment stored for " + key));
        });
    }

    /**
     * Stores the comment under String.valueOf(appId), the key {@link #asObservable(String)} is
     * read with; emits true once written.
     */
    public Observable<Boolean> setValue(int appId, CommentData data) {
        return Observable.fromCallable(() -> getPreferences().edit()
                .putString(String.valueOf(appId), GsonJson.tolerantGson.toJson(data))
                .commit());
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
