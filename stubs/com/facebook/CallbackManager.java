// Sign-in stand-in for the Facebook SDK (com.facebook): hands activity results to the callbacks
// registered for their request codes.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {
    /** True when a callback was registered for the request code. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * This and register are not in the SDK's interface.
     */
    interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    /** Registers the handler of one request code. */
    void register(int requestCode, ResultHandler handler);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final SparseArray<ResultHandler> handlers = new SparseArray<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler handler = handlers.get(requestCode);
                    if (handler == null) {
                        return false;
                    }
                    handler.onResult(resultCode, data);
                    return true;
                }

                @Override
                public void register(int requestCode, ResultHandler handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }
    }
}
