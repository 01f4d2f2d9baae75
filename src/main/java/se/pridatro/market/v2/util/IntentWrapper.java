/*
 * Keeps one private Bundle of extras: read copies it in from an Intent or a Fragment's arguments,
 * Slot get and set work on it, and write copies it out to a new Intent or to a fragment's
 * arguments. Flags gathered by addFlags are added only in write(Context), and startActivity goes
 * through that same write. Call read before any Slot.get, or every slot gives its default. A value
 * that is not a number, boolean or String is kept as JSON, with its class name under a second key.
 */
package se.pridatro.market.v2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import se.pridatro.market.v2.services.zones.ZoneService;
import se.pridatro.market.v2.util.gson.GsonJson;

/**
 * Typed extras of an Intent or of a Fragment's arguments. A subclass declares one Slot field per
 * value; writing the wrapper puts the slots' values in, reading it takes them out again.
 */
public class IntentWrapper {

    /**
     * Added to a slot's key to form the key of its class name, e.g. "item" gives "item:class".
     */
    private static final String CLASS_SUFFIX = ":class";

    protected ZoneService zoneService;
    /**
     * Empty until read, so each Slot.get gives its default before then.
     */
    private Bundle extras = new Bundle();
    private int flags;

    public IntentWrapper() {
    }

    public IntentWrapper(ZoneService zoneService) {
        this.zoneService = zoneService;
    }

    /** The activity that write(Context) and startActivity open; null for fragment arguments. */
    public Class<?> getActivityClass() {
        return null;
    }

    public IntentWrapper read(Intent intent) {
        // The extras are copied, so later Slot.set calls never change the caller's intent; with no
        // intent or no extras the bundle is empty.
        extras = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        return this;
    }

    public IntentWrapper read(android.app.Fragment fragment) {
        extras = fragment.getArguments() != null ? new Bundle(fragment.getArguments()) : new Bundle();
        return this;
    }

    public <F extends android.app.Fragment> F write(F fragment) {
        // A copy, so set calls made after this do not change the fragment's arguments.
        fragment.setArguments(new Bundle(extras));
        return fragment;
    }

    public Intent write(Context context) {
        // With no activity class the Intent has no component, and the caller must give it an
        // action or target.
        Intent intent = getActivityClass() != null ? new Intent(context, getActivityClass()) : new Intent();
        intent.putExtras(extras);
        intent.addFlags(flags);
        return intent;
    }

    public IntentWrapper addFlags(int flags) {
        // Flags are ORed in, so each call adds to the earlier ones and none are cleared.
        this.flags |= flags;
        return this;
    }

    public void startActivity(Context context) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        startActivity(context, !(context instanceof Activity));
    }

    public void startActivity(Context context, boolean newTask) {
        Intent intent = write(context);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * One typed value under a key. Numbers, booleans and strings are stored as they are, any other
     * type as JSON together with its concrete class, so subclasses come back as themselves.
     */
    public static class Slot<T> {
        private final IntentWrapper owner;
        private final Class<T> type;
        private final String key;
        private final T defaultValue;

        public Slot(IntentWrapper owner, Class<T> type, String key, T defaultValue) {
            this.owner = owner;
            this.type = type;
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public T get() {
            Bundle extras = owner.extras;
            if (!extras.containsKey(key)) {
                return defaultValue;
            }
            Object value = extras.get(key);
            String className = extras.getString(key + CLASS_SUFFIX);
            // The JSON path needs both a String value and a class entry; a String slot with no
            // class entry returns the string as it is.
            if (className != null && value instanceof String) {
                try {
                    return type.cast(GsonJson.tolerantGson.fromJson((String) value, Class.forName(className)));
                } catch (ClassNotFoundException e) {
                    return defaultValue;
                }
            }
            // type.cast throws ClassCastException when the stored value is another type, e.g. an
            // Integer read through a Long slot.
            return type.cast(value);
        }

        public void set(T value) {
            Bundle extras = owner.extras;
            // The old class entry is cleared first, so a key that once held an object and now
            // holds a String is not parsed as JSON by get.
            extras.remove(key + CLASS_SUFFIX);
            if (value == null) {
                extras.remove(key);
            } else if (value instanceof Integer) {
                extras.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                extras.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                extras.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                extras.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                extras.putString(key, (String) value);
            } else {
                // Types not listed above, such as Double or Short, also take this JSON branch.
                extras.putString(key, GsonJson.tolerantGson.toJson(value));
                extras.putString(key + CLASS_SUFFIX, value.getClass().getName());
            }
        }
    }
}
