/*
 * Hosts the Capacitor bridge and drives Play in-app updates through one helper. It requests an
 * immediate update on create, keeps the install listener attached only while the activity is
 * resumed, and handles update-flow results before the bridge sees them.
 */
package com.bellazo.social;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    private PlayUpdateHelper playUpdateHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playUpdateHelper = new PlayUpdateHelper(this);
        playUpdateHelper.startUpdate(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        playUpdateHelper.registerListener();
        playUpdateHelper.resumeInProgressUpdate();
    }

    @Override
    public void onPause() {
        playUpdateHelper.unregisterListener();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true return means the result carried the update request code, so it is consumed here
        // instead of reaching the bridge.
        if (playUpdateHelper != null && playUpdateHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
