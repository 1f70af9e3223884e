/*
 * Drives MainActivity through Robolectric. It covers the start screen and the camera ids it
 * stores, the no-camera and camera-permission dialogs, and the live CameraPreview through pause
 * and resume. It also covers the camera button's photo search, flash-mode cycling and exit on a
 * double back press. Each test sets up the device through Device before launch, because the
 * activity reads cameras, permissions and stored settings while starting.
 */
package com.garlevan.pictureit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads the text a dialog shows in the platform message view; this works for either
     * AlertDialog class.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startShowsTheButtonsFullScreenAndStoresTheCameras() {
        Device.backCamera();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A second, front-facing camera at id 1, so the two stored ids can be told apart.
        ShadowCamera.addCameraInfo(1, front);
        MainActivity activity = Device.launch().get();

        for (int id : new int[] {R.id.cameraButton, R.id.flash_off, R.id.photoButton, R.id.searchButton}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // No speech recognizer on this device.
        assertEquals(View.GONE, activity.findViewById(R.id.micButton).getVisibility());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ShareInfo info = new ShareInfo(activity);
        // Two cameras are counted: back at 0 and front at 1, as registered above.
        assertEquals(2, info.getInt("cameras_available", -1));
        assertEquals(0, info.getInt("back_camera_id", -1));
        assertEquals(1, info.getInt("front_camera_id", -1));
    }

    @Test
    public void withoutCameraTheExitButtonClosesTheApp() {
        // Without Device.backCamera the device lacks the camera feature, which brings up the exit
        // alert.
        MainActivity activity = Device.launch().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog).findFirst().get();
        assertEquals("Device does not have a camera!", message(dialog));
        // The positive button finishes the activity; idle runs the posted click first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCameraDialogsNegativeButtonOrADenialClosesTheApp() {
        Device.backCamera();
        MainActivity activity = Device.launch().get();
        // Negative on the explanation dialog closes the app without asking for the permission.
        Device.clickDialog(activity, "camera", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // A fresh launch is needed because the first activity is already finishing.
        activity = Device.launch().get();
        Device.clickDialog(activity, "camera", DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        // A denied camera request also finishes the activity.
        activity.onRequestPermissionsResult(102, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGrantedCameraPreviewsBeneathTheButtonsUntilPause() {
        Device.backCamera();
        ActivityController<MainActivity> controller = Device.launch();
        MainActivity activity = controller.get();
        Device.clickDialog(activity, "camera", DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // The permission is also granted in the shadow, so checks made while the preview is built
        // see it.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        RelativeLayout layout = activity.findViewById(R.id.mLayout);
        CameraPreview preview = (CameraPreview) layout.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so the callbacks are fired by hand, and this is
        // what starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = CameraPreview.mCamera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // FitToParent: the preview, turned upright, keeps its aspect ratio.
        Device.idle();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Width over height on screen must match the preview's height over width, since the image
        // is turned by 90 degrees.
        assertEquals((float) size.height / size.width, (float) preview.getWidth() / preview.getHeight(), 0.01);

        // Pause must release the camera and remove the preview; resume builds a new one in the
        // same slot.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(CameraPreview.mCamera);
        assertFalse(layout.getChildAt(0) instanceof CameraPreview);
        controller.resume();
        assertNotNull(CameraPreview.mCamera);
        assertTrue(layout.getChildAt(0) instanceof CameraPreview);
    }

    @Test
    public void theCameraButtonSearchesByPhotoWhenOnline() {
        Device.backCamera();
        // Granting the permission at launch skips the camera dialog, so the preview is opened
        // directly.
        MainActivity activity = Device.launch(Manifest.permission.CAMERA).get();

        // The shadow camera calls the picture callback at once, so the upload activity starts
        // within the click.
        activity.findViewById(R.id.cameraButton).performClick();
        assertEquals(ImageUploader.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(new ShareInfo(activity).getString("byteArray", null));

        // Offline, the click starts nothing and shows the no-internet alert instead.
        Device.offline();
        activity.findViewById(R.id.cameraButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.error_no_internet), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void theStoredFlashModeShowsAndEachTapMovesToTheNextOnTheCamera() {
        Device.backCamera();
        new ShareInfo(Device.app()).putString("flash_mode", "on");
        MainActivity activity = Device.launch(Manifest.permission.CAMERA).get();
        // The camera's own default is "auto".
        String[] modes = {"on", "auto", "off"};
        int[] icons = {R.id.flash_on, R.id.flash_auto, R.id.flash_off};

        // Four rounds go once around the three modes and back to the first: on, auto, off, on.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                assertEquals(j == i % 3 ? View.VISIBLE : View.GONE, activity.findViewById(icons[j]).getVisibility());
            }
            assertEquals(modes[i % 3], new ShareInfo(activity).getString("flash_mode", null));
            // Each mode must reach both the stored setting and the open camera's parameters.
            assertEquals(modes[i % 3], CameraPreview.mCamera.getParameters().getFlashMode());
            // Only the visible icon is tapped, and the tap moves to the next mode.
            activity.findViewById(icons[i % 3]).performClick();
        }
    }

    @Test
    public void aSecondBackPressWithinTwoSecondsExits() {
        MainActivity activity = Device.launch().get();
        activity.onBackPressed();
        assertEquals("Press once again to exit", ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 seconds lets the window lapse, so the next press only shows the toast again.
        // The press after that, within the window, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
