package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for the Facebook SDK's CallbackManager: the host forwards its activity results here,
 * and the one registered for the request code handles it.
 */
public interface CallbackManager {

    /** True when a registered callback handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Registers the handler of one request code, replacing an earlier one. */
    void registerCallback(int requestCode, Callback callback);

    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, Callback> callbacks = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Callback callback = callbacks.get(requestCode);
                    return callback != null && callback.onActivityResult(resultCode, data);
                }

                @Override
                public void registerCallback(int requestCode, Callback callback) {
                    callbacks.put(requestCode, callback);
                }
            };
        }
    }
}
