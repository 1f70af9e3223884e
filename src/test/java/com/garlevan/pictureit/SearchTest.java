/*
 * Checks three ways a search reaches WebBrowser: text typed in the search dialog, the first speech
 * recognition result, and an image upload that a local stub service answers with a link. It also
 * checks the offline and unsupported paths, and that WebBrowser loads the link it is given. The
 * expected link is the app's search url string with fixed query parameters and the words
 * percent-encoded.
 */
package com.garlevan.pictureit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Builds the expected link; callers pass words already encoded, with spaces as %20.
     */
    private static String searchLink(Activity activity, String words) {
        return activity.getString(R.string.text_search_url) + "site=imghp&tbm=isch&q=" + words;
    }

    /**
     * Fails unless the next started activity is WebBrowser, then returns its link extra.
     */
    private static String startedLink(Activity activity) {
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("link");
    }

    private static void typeAndSearch(MainActivity activity, String words) {
        activity.findViewById(R.id.searchButton).performClick();
        // The search button's dialog is the newest one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.searchText)).setText(words);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    @Test
    public void aTypedSearchOpensTheBrowserAndABlankOneNothing() {
        MainActivity activity = Device.launch().get();

        typeAndSearch(activity, "red cars");
        assertEquals(searchLink(activity, "red%20cars"), startedLink(activity));
        // A search of spaces only counts as blank, so nothing is started.
        typeAndSearch(activity, "   ");
        assertNull(shadowOf(activity).getNextStartedActivity());

        Device.offline();
        activity.findViewById(R.id.searchButton).performClick();
        // Offline, the search button shows a toast instead of the dialog.
        assertEquals(activity.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFirstSpokenResultOpensTheBrowser() {
        ComponentName recognizer = new ComponentName("speech.app", "speech.app.Recognizer");
        // Registering a service for the recognition interface makes the device report speech
        // support, so the mic button is shown.
        shadowOf(Device.app().getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForService(recognizer,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        MainActivity activity = Device.launch().get();
        View mic = activity.findViewById(R.id.micButton);
        assertEquals(View.VISIBLE, mic.getVisibility());

        mic.performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("blue sky", "blew sky")));
        // Two results come back, and only the first becomes the search.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, spoken);
        assertEquals(searchLink(activity, "blue%20sky"), startedLink(activity));

        // No app answers the recognizer's intent.
        shadowOf(Device.app()).checkActivities(true);
        mic.performClick();
        // The app reports the missing recognizer with a toast rather than starting anything.
        assertEquals(activity.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());
    }

    private static String upload(byte[] image) {
        new ShareInfo(Device.app()).putString("byteArray", Base64.encodeToString(image, Base64.DEFAULT));
        // Running AsyncTasks on the calling thread lets the upload finish before setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ImageUploader uploader = Robolectric.buildActivity(ImageUploader.class).setup().get();
        Device.idle();
        Intent web = shadowOf(uploader).getNextStartedActivity();
        // Null when the uploader started nothing.
        return web == null ? null : web.getStringExtra("link");
    }

    @Test
    public void anUploadedImageOpensTheLinkTheServiceComputed() throws Exception {
        // Port 8089 is passed to the stub, and the expected links use the same port.
        Process service = new ProcessBuilder("python3", "stubs/image_search.py", "8089").start();
        try {
            // Reading one line waits until the stub prints its first output, before any upload.
            new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
            for (byte[] image : new byte[][] {{1, 2, 3}, {4, 5, 6}}) {
                // The expected link carries the image's SHA-256 as 64 lower-case hex digits. The
                // BigInteger sign of 1 keeps the value positive, and %064x restores leading zeros.
                String digest = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(image)));
                assertEquals("http://127.0.0.1:8089/search?image=" + digest, upload(image));
            }
        } finally {
            service.destroy();
            // Waiting for the process to exit makes sure the service is gone before the failure
            // case.
            service.waitFor();
        }
        // With the service stopped the upload fails: there is no link, a toast appears, and the
        // latest dialog is no longer showing.
        assertNull(upload(new byte[] {1, 2, 3}));
        assertEquals("file upload fail", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Offline, the uploader starts nothing and shows its no-connection toast.
        Device.offline();
        assertNull(upload(new byte[] {1, 2, 3}));
        assertEquals("No connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBrowserLoadsItsLink() {
        Intent intent = new Intent(Device.app(), WebBrowser.class).putExtra("link", "http://127.0.0.1/page");
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, intent).setup().get();
        WebView page = browser.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/page", shadowOf(page).getLastLoadedUrl());
    }
}
