package se.pridatro.market.v2.com.logging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import se.pridatro.market.v2.com.logging.messages.MessageFrameObject;
import se.pridatro.market.v2.util.gson.GsonJson;

/**
 * Stores log messages in SharedPreferences, one entry per message, keyed by the message's message
 * text and holding its JSON. Because the key is the text itself, saving a message whose text is
 * already stored replaces the old entry instead of adding a new one. Counts and reads always go
 * back to the preferences, so this object caches no state.
 */
public class MessageSet implements LogMessageQueue {

    private final Context context;

    @Inject
    public MessageSet(Context context){
        this.context = context;
    }


    private static final String SHARED_PREFERENCE_NAME = "disk_set_messages";

    public Boolean saveBlocking(MessageFrameObject logMessage)
    {
        // A null message, null text or a full store (100 entries) gives false. apply writes
        // asynchronously, so true means the write is queued, not that it is on disk.
        if ( logMessage != null && logMessage.message != null && getSize() < getMaxSize()) {
            String key = logMessage.message;
            getPreferences().edit().putString(key, GsonJson.strictGson.toJson(logMessage)).apply();
            return true;
        }
        return false;
    }


    @Override
    public Map<String, MessageFrameObject> getAll() {
        Map<String, MessageFrameObject> output = new HashMap<>();
        for ( Map.Entry<String, ?> entry : getPreferences().getAll().entrySet()){
            // Each stored value is read as text through toString and parsed back from JSON into a
            // MessageFrameObject.
            output.put(entry.getKey(),GsonJson.strictGson.fromJson(entry.getValue().toString(), MessageFrameObject.class));
        }
        return output;
    }

    @Override
    public int getSize()
    {
        return getPreferences().getAll().size();
    }

    @Override
    public boolean remove(String key)
    {
        getPreferences().edit().remove(key).apply();
        return true;
    }




    @Override
    public boolean removeAll()
    {
        // clear uses commit, so the result reports whether the write succeeded. remove uses apply
        // and always returns true.
        return getPreferences().edit().clear().commit();
    }

    protected SharedPreferences getPreferences(){
        // MODE_MULTI_PROCESS makes Android reload the file when another process has changed it.
        return context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
    }

    private int getMaxSize()
    {
        return 100;
    }

}
