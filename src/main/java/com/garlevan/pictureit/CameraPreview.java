/*
 * Opens a camera when the view is built, applying the stored flash mode, and sizes the view to fit
 * its parent at the preview's aspect ratio. The preview starts only when the surface is created,
 * and a shutter press turns the JPEG into a Base64 string stored for ImageUploader. The camera
 * sits in the static mCamera, so one camera is held at a time. stop releases it and clears the
 * field, and every other method needs mCamera to be non-null.
 */
package com.garlevan.pictureit;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Preview of one camera on a SurfaceView. It opens the camera into mCamera with the stored flash
 * mode, previews once the surface exists, and takes the photo that ImageUploader searches by.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /** FitToParent: the largest size inside the parent that keeps the preview's aspect ratio. */
    public enum LayoutMode { FitToParent }

    /**
     * Static, so one camera is shared by every instance and can be read from outside; it is null
     * between stop and the next construction.
     */
    public static Camera mCamera;
    private LayoutMode mLayoutMode;

    public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
        super(activity);
        mLayoutMode = mode;
        mCamera = Camera.open(cameraId);
        // The screen is held in portrait, the back camera's sensor lies in landscape.
        mCamera.setDisplayOrientation(90);
        Camera.Parameters p = mCamera.getParameters();
        // The flash mode is read from ShareInfo under "flash_mode", with "off" when nothing is
        // stored, and is set before any preview starts.
        p.setFlashMode(new ShareInfo(activity).getString("flash_mode", "off"));
        mCamera.setParameters(p);
        // Registering the callback means surfaceCreated runs only once the surface exists, so the
        // preview never starts on a missing surface.
        getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With mCamera null, as after stop, the parent's full spec sizes are kept.
        if (mLayoutMode == LayoutMode.FitToParent && mCamera != null) {
            // Turned by 90 degrees, the preview's height is its width on screen.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            // Example: a 640x480 preview in a 1080x1920 parent gives min(1080/480, 1920/640) =
            // min(2.25, 3.0) = 2.25, so the view measures 1080x1440.
            float scale = Math.min((float) width / size.height, (float) height / size.width);
            width = Math.round(size.height * scale);
            height = Math.round(size.width * scale);
        }
        setMeasuredDimension(width, height);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** Takes a JPEG and hands it to ImageUploader as Base64 under "byteArray". */
    public void TakePicture(final Activity activity) {
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                // This runs in the camera's callback after the JPEG is ready, so the upload
                // activity starts only once the bytes are stored.
                new ShareInfo(activity).putString("byteArray", Base64.encodeToString(data, Base64.DEFAULT));
                activity.startActivity(new Intent(activity, ImageUploader.class));
            }
        });
    }

    /** Stops the preview and releases the camera, so that the next resume opens it again. */
    public void stop() {
        // The preview is stopped before release. Afterwards the other methods here need a new
        // CameraPreview before mCamera is usable again.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }
}
