// Stand-in for the Facebook SDK's CallbackManager: the stand-in login answers without an Activity
// result, so onActivityResult has nothing to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
