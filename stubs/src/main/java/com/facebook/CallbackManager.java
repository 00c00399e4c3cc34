package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK (stubs/; the real SDK is served only as Android archives): only
 * the members the SDK's FacebookHelper calls. The stand-in's dialogs answer at once, so no activity result is ever
 * waited for and none is taken.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
