/*
 * Forwards the launcher activity's lifecycle callbacks and activity results to the static methods
 * of MainActivityEventDispatcher.
 */
package com.sylenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity: it hands its life-cycle events and activity results to the SDK helpers.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivityEventDispatcher.onCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The codes and the data intent are passed on unchanged, without the activity itself.
        MainActivityEventDispatcher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivityEventDispatcher.onResume();
    }

    @Override
    protected void onPause() {
        // The dispatcher runs after super on the way up and before super on the way down, so it
        // acts on a created or resumed activity and before the activity pauses or is destroyed.
        MainActivityEventDispatcher.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MainActivityEventDispatcher.onDestroy();
        super.onDestroy();
    }
}
