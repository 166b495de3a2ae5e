// Stand-in for the Facebook SDK's CallbackManager: no Facebook activity ever answers here, so a
// result is logged under the tag Facebook and never handled.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            Log.i("Facebook", "CallbackManager.Factory.create");
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.i("Facebook", "onActivityResult: " + requestCode + " " + resultCode);
                    return false;
                }
            };
        }
    }
}
