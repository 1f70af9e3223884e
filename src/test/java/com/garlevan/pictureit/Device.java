/*
 * Robolectric helpers that set up the shadowed device and drive MainActivity for the test classes.
 * backCamera and offline change shared application state, so tests call them before launch. launch
 * clears the static camera so each test opens its own. clickDialog and idle run the main looper so
 * that posted work finishes before assertions.
 */
package com.garlevan.pictureit;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/** The phone's part in the tests: its camera, its connection, and the app's launch. */
class Device {

    static void backCamera() {
        // Declares the camera feature and registers camera 0 as back-facing. Without this, the app
        // shows its no-camera alert.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    static void offline() {
        // A null active network is what util.isNetworkAvailable reports as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Launches MainActivity with these permissions granted; the camera of an earlier test is gone. */
    static ActivityController<MainActivity> launch(String... granted) {
        CameraPreview.mCamera = null;
        shadowOf(app()).grantPermissions(granted);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Clicks a button of the CustomDialog that MainActivity shows under this tag. */
    static void clickDialog(MainActivity activity, String tag, int button) {
        // The dialog is looked up by the fragment tag the activity used when showing it.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
