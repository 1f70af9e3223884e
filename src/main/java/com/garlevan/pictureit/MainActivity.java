/*
 * Camera start screen with a full-screen preview and buttons to take a picture, search by speech
 * or text, cycle the flash mode and pick a gallery image. Camera and storage access first show a
 * CustomDialog; its positive button asks for the permission, and onRequestPermissionsResult then
 * builds the preview or opens GalleryActivity. A search becomes a URL opened in WebBrowser. A
 * picked image is Base64-encoded into the shared "byteArray" preference and ImageUploader is
 * started to send it. onPause tears the preview down and onResume rebuilds it whenever
 * CameraPreview.mCamera is null.
 */
package com.garlevan.pictureit;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garlevan.pictureit.util.util;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends Activity implements CustomDialog.CustomDialogListener
{
	private CameraPreview mPreview;
	private RelativeLayout mLayout;
    private ShareInfo _info;
    /**
     * Holds the flash mode read from preferences at startup; the click handlers save new modes to
     * preferences but never assign this field.
     */
    private String mFlashMode;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable; a press while it
     * is true finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
	/**
	 * Request codes must differ so that onActivityResult and onRequestPermissionsResult can tell
	 * each flow apart by the code alone.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
    private static final int PERMISSIONS_MULTIPLE_REQUEST = 101;
    private static final int CAMERA_REQUEST_CODE = 102;
    private static final int STORAGE_REQUEST_CODE = 103;
    private static final int REQ_CODE_GALLERY_IMAGE = 104;
	private final int STORAGE_PERMISSION_REQUEST = 152;

    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _info = new ShareInfo(this);

        // Both run before the layout is set. The camera check only shows an exit dialog, so the
        // rest of onCreate still runs on a device without a camera.
        DeviceCameraCheck();
        getCameraInfo();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        mLayout = findViewById(R.id.mLayout);
        ImageView micButton = findViewById(R.id.micButton);

        // The mic button is hidden rather than disabled when no recognition service exists; its
        // click listener is still attached below.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            micButton.setVisibility(View.GONE);
        }
        micButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });

        ImageView searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener( new OnClickListener()
        {
            public void onClick(final View v) {
                // Typed search needs a network; without one a toast appears instead of the dialog.
                if (!util.isNetworkAvailable(getApplicationContext())) {
                    util.toast(getApplicationContext(), getString(R.string.error_no_internet));
                    return;
                }
                showSearchDialog();
            }
        });

        ImageView cameraButton = findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener( new OnClickListener()
        {
            public void onClick(final View v)
            {
                if (!util.isNetworkAvailable(MainActivity.this)) {
                    util.alert(MainActivity.this, getString(R.string.error_no_internet));
                    return;
                }
                try
                {
                    // Exceptions from TakePicture are printed, and the press otherwise has no
                    // effect.
                    mPreview.TakePicture(MainActivity.this);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        final ImageView flash_off = findViewById(R.id.flash_off);
        final ImageView flash_on = findViewById(R.id.flash_on);
        final ImageView flash_auto = findViewById(R.id.flash_auto);

        // The saved mode picks the single visible icon; a value other than the three cases hides
        // none of them.
        mFlashMode = _info.getString("flash_mode", "off");
        switch (mFlashMode) {
            case "off" :
                flash_on.setVisibility(View.GONE);
                flash_auto.setVisibility(View.GONE);
                flash_off.setVisibility(View.VISIBLE);
                break;
            case "on" :
                flash_auto.setVisibility(View.GONE);
                flash_off.setVisibility(View.GONE);
                flash_on.setVisibility(View.VISIBLE);
                break;
            case "auto" :
                flash_on.setVisibility(View.GONE);
                flash_off.setVisibility(View.GONE);
                flash_auto.setVisibility(View.VISIBLE);
                break;
        }

        // Tapping the visible icon moves the cycle off → on → auto → off. It hides itself, shows
        // the next icon, saves the next mode and applies it to the shared CameraPreview.mCamera.
        flash_off.setOnClickListener( new OnClickListener()
        {
            public void onClick(final View v) {
                flash_off.setVisibility(View.GONE);
                flash_on.setVisibility(View.VISIBLE);
                _info.putString("flash_mode", "on");
                Camera.Parameters p = CameraPreview.mCamera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                CameraPreview.mCamera.setParameters(p);
            }
        });

        flash_on.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flash_on.setVisibility(View.GONE);
                flash_auto.setVisibility(View.VISIBLE);
                _info.putString("flash_mode", "auto");
                Camera.Parameters p = CameraPreview.mCamera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                CameraPreview.mCamera.setParameters(p);
            }
        });

        flash_auto.setOnClickListener( new OnClickListener()
        {
            public void onClick(final View v) {
                flash_auto.setVisibility(View.GONE);
                flash_off.setVisibility(View.VISIBLE);
                _info.putString("flash_mode", "off");
                Camera.Parameters p = CameraPreview.mCamera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                CameraPreview.mCamera.setParameters(p);
            }
        });

        ImageView photo_gallery = findViewById(R.id.photoButton);
        photo_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermissions();
            }
        });

    }

    /**
     * Only warns: if the package manager reports no camera feature, a non-cancelable dialog
     * appears whose Exit button finishes the activity.
     */
    private void DeviceCameraCheck() {
        PackageManager m = getPackageManager();
        boolean cameraExists = m.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!cameraExists) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Device does not have a camera!")
                    .setCancelable(false)
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Stores the camera count and the ids of the front and back cameras in preferences. If several
     * cameras face the same way, the highest index wins; if a direction is missing, any id stored
     * for it earlier stays.
     */
    public void getCameraInfo() {
        int cameras = Camera.getNumberOfCameras();
        _info.putInt("cameras_available", cameras);

        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int i=0; i<cameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                _info.putInt("front_camera_id", i);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                _info.putInt("back_camera_id", i);
        }
    }

    /**
     * Runtime permissions exist from API 23 (M); below that the manifest grant is enough and the
     * preview is built at once. On API 23+ without the grant, the "camera" dialog appears, and its
     * buttons lead to onDialogPositiveClick or onDialogNegativeClick.
     */
    private void requestCameraPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                try {
                    createCameraPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CustomDialog mInfo = CustomDialog.newInstance(R.string.alert_camera_title, R.string.alert_camera_message);
                mInfo.show(getFragmentManager(), "camera");
            }
        } else {
            createCameraPreview();
        }
    }

    /**
     * On API 23+ a granted read permission opens GalleryActivity, and otherwise the "storage"
     * dialog appears. Below API 23 the system image picker starts, and its result arrives in
     * onActivityResult as REQ_CODE_GALLERY_IMAGE.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasReadStoragePermission == PackageManager.PERMISSION_GRANTED) {
                try {
                    Intent i = new Intent(this, GalleryActivity.class);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CustomDialog dInfo = CustomDialog.newInstance(R.string.alert_storage_title, R.string.alert_storage_message);
                dInfo.show(getFragmentManager(), "storage");
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_CODE_GALLERY_IMAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] results) {
        super.onRequestPermissionsResult(requestCode, permission, results);
        switch (requestCode) {
            case CAMERA_REQUEST_CODE :
                // A denial finishes the activity, and so does an empty results array, which
                // Android delivers when the request is interrupted.
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    createCameraPreview();
                } else {
                    finish();
                }
                break;

            case STORAGE_REQUEST_CODE :
                // READ_EXTERNAL_STORAGE, the one the gallery needs, is listed second in the storage
                // request, so results[1] is its outcome.
                if (results.length > 1 && results[1] == PackageManager.PERMISSION_GRANTED) {
                    // The gallery opens only when the read permission came through; a refusal
                    // leaves the user on the camera screen.
                    Intent i = new Intent(MainActivity.this, GalleryActivity.class);
                    startActivity(i);
                }
                break;
        }
    }

    private void promptSpeechInput()
    {
        // Asks for free-form recognition in the device's default language, with results returning
        // to onActivityResult as REQ_CODE_SPEECH_INPUT. If no activity can handle the intent, a
        // toast appears instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    private void showSearchDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        final View dialog = inflater.inflate(R.layout.web_search, null);
        builder.setView(dialog);

        final EditText edt = dialog.findViewById(R.id.searchText);

        builder.setTitle(getString(R.string.action_text_search));
        builder.setIcon(R.drawable.ic_search);
        builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String q = edt.getText().toString();
                if (!q.trim().isEmpty()) {
                    // The query is percent-encoded and added after the text_search_url resource
                    // and the image-search parameters, so "red car" ends in q=red%20car. A blank
                    // query does nothing beyond closing the dialog.
                    String link = getString(R.string.text_search_url) + "site=imghp&tbm=isch&q="+ Uri.encode(q);
                    Intent web = new Intent(MainActivity.this, WebBrowser.class);
                    web.putExtra("link", link);
                    startActivity(web);
                }
            }
        });
        // Cancel needs no action, because an AlertDialog button dismisses its dialog by itself.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Only declining the camera dialog closes the activity; declining the storage dialog
        // leaves the screen as it is.
        switch (dialog.getTag()) {
            case "camera" :
                finish();
                break;
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        switch (dialog.getTag()) {
            case "camera" :
                // Both dialogs are only created on API 23+, so this guard matches where
                // requestPermissions is available.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[] {Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                break;

            case "storage" :
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
                break;
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
            super.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                case REQ_CODE_SPEECH_INPUT:
                    // A cancelled recognition or missing data leaves the screen unchanged.
                    if (resultCode == RESULT_OK && null != data) {
                        ArrayList<String> result = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // Only the first recognition result is used, and it gets the same URL
                        // building as the typed search.
                        String q = result.get(0);
                        if (!q.trim().isEmpty()) {
                            String link = getString(R.string.text_search_url) + "site=imghp&tbm=isch&q=" + Uri.encode(q);
                            Intent web = new Intent(MainActivity.this, WebBrowser.class);
                            web.putExtra("link", link);
                            startActivity(web);
                        }
                    }
                    break;

                case REQ_CODE_GALLERY_IMAGE:
                    if (resultCode == RESULT_OK) {
                        try {
                            // The picked content URI is resolved to a file path, read fully into
                            // memory, and Base64-encoded under "byteArray", the preference
                            // ImageUploader decodes in onCreate. Any failure along the way is
                            // printed and no upload starts.
                            Uri imgUri = data.getData();
                            String imgPath = util.getPathFromURI(this, imgUri);
                            byte[] imgArray = util.fileToByteArray(imgPath);
                            String byteArray = Base64.encodeToString(imgArray, Base64.DEFAULT);
                            _info.putString("byteArray", byteArray);
                            Intent i = new Intent(MainActivity.this, ImageUploader.class);
                            startActivity(i);
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
    }

    private void createCameraPreview()
    {
		// Adding the preview as child 0 makes the layout draw it first, beneath the other children
		// of mLayout.
		mPreview = new CameraPreview(this, 0, CameraPreview.LayoutMode.FitToParent);
		final RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayout.addView(mPreview, 0, previewLayoutParams);
	}

	protected void onResume() {
		super.onResume();
		try {
			// While the shared CameraPreview.mCamera is null, each resume goes back through the
			// permission check, which builds a new preview once access is granted.
			if(CameraPreview.mCamera == null) {
                    requestCameraPermissions();
           }
		} catch (final RuntimeException e) {
			e.printStackTrace();
		}
	}

	protected void onPause() {
		super.onPause();
        StopCameraPreview();
	}

    /**
     * Stops and detaches the current preview and clears mPreview, so a pause with no preview, or a
     * second pause, does nothing.
     */
    private void StopCameraPreview() {
        try {
            if (mPreview != null) {
                mPreview.stop();
                mLayout.removeView(mPreview);
                mPreview = null;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
	
    /**
     * For example, a press shows the toast; a second press within 2000 ms finishes the activity,
     * and after 2000 ms the next press only shows the toast again.
     */
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press once again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
	
	public void onDestroy()
	{
		super.onDestroy();
	}
}
