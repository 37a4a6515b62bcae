/*
 * Wraps the Play update manager for one activity. startUpdate checks availability and launches an
 * immediate or flexible flow. While the listener is registered, it installs a flexible download as
 * soon as it finishes. resumeInProgressUpdate installs a finished download or relaunches an
 * interrupted immediate flow, using the flexible flag that each launch sets.
 */
package com.bellazo.social;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class PlayUpdateHelper {
    public static final int REQUEST_UPDATE = 9001;

    private final Activity activity;
    private final AppUpdateManager manager;
    private final InstallStateUpdatedListener listener;
    /**
     * Holds whether the last flow launched here was flexible. It is false until any flow starts,
     * so an in-progress update is resumed as immediate by default.
     */
    private boolean flexible;

    public PlayUpdateHelper(Activity activity) {
        this.activity = activity;
        this.manager = AppUpdateManagerFactory.create(activity);
        this.listener = state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                manager.completeUpdate();
            }
        };
    }

    public void registerListener() {
        manager.registerListener(listener);
    }

    public void unregisterListener() {
        manager.unregisterListener(listener);
    }

    public void resumeInProgressUpdate() {
        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            // Catches a flexible download that finished while paused, when the listener was
            // unregistered. Play reports it as in progress too.
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                manager.completeUpdate();
                return;
            }
            // This is skipped when the last launched flow was flexible. Otherwise an interrupted
            // developer-triggered update is relaunched as an immediate flow.
            if (!flexible && info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startFlow(info, AppUpdateType.IMMEDIATE);
            }
        });
    }

    public void startUpdate(boolean immediate) {
        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
                return;
            }
            // For example, startUpdate(true) asks for IMMEDIATE. If Play disallows it, the type
            // becomes FLEXIBLE and startFlow records flexible as true.
            int desired = immediate ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;
            // Fall back to a flexible update when the requested type isn't allowed.
            if (!info.isUpdateTypeAllowed(desired)) {
                desired = AppUpdateType.FLEXIBLE;
            }
            startFlow(info, desired);
        });
    }

    private void startFlow(AppUpdateInfo info, int type) {
        // The flag is set before launching, so resumeInProgressUpdate knows the flow type. It
        // stays set even if the launch throws.
        flexible = type == AppUpdateType.FLEXIBLE;
        try {
            manager.startUpdateFlowForResult(
                info,
                activity,
                AppUpdateOptions.newBuilder(type).build(),
                REQUEST_UPDATE
            );
        } catch (IntentSender.SendIntentException ignored) {
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Claims any result with the update request code, whatever its result code or data. The
        // outcome itself is not examined.
        return requestCode == REQUEST_UPDATE;
    }
}
