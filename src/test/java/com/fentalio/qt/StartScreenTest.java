/*
 * Drives the cashier start screen under Robolectric. Each test builds MainActivity through its
 * full start-up, then acts as the page would by calling the WebView's chrome client and JavaScript
 * interface directly through the view's shadow. The tests cover the load progress bar, refresh,
 * the double back press that exits, and the printer choice button. They also cover the voice clip
 * queue across a stop and start, and the image picker round trip, where the picker's result is
 * handed back by hand. The played-clip list is read through a static call and kept from test to
 * test, so setUp empties it before anything runs.
 */
package com.fentalio.qt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fentalio.qt.activity.MainActivity;
import com.fentalio.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Start screen, voice queue and image upload. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * Kept beside the activity so a test can drive pause, stop, start and resume on the same
     * instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private ShadowWebView page;

    @Before
    public void setUp() {
        IjkMediaPlayer.getPlayed().clear();
        // setup() takes the activity through create, start and resume, so the chrome client and
        // JavaScript interfaces are registered before any test step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = Host.webView(activity.findViewById(R.id.showWV));
        page = shadowOf(web);
    }

    @Test
    public void progressBarShowsDuringALoadAndHidesAt100() {
        WebChromeClient chrome = page.getWebChromeClient();
        chrome.onProgressChanged(web, 40);
        ProgressBar bar = Host.find(activity.findViewById(R.id.showWV), ProgressBar.class);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        // At 100 the bar must leave the layout entirely: GONE, not INVISIBLE.
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void refreshReloadsThePageUrl() {
        // The URL loaded during setup. Refresh must return to it, not to the page loaded
        // afterwards.
        String url = page.getLastLoadedUrl();
        web.loadUrl("https://pos.example/other");
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(url, page.getLastLoadedUrl());
    }

    @Test
    public void backOnceWarnsTwiceWithinTwoSecondsFinishes() {
        // The first press returns true, consuming the event, so the activity stays open and only
        // warns.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出收银台", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // currentTime holds the last press. Moving it back 2500 ms puts it past the 2000 ms
        // window, so the next press counts as a first press again and warns instead of finishing.
        activity.currentTime -= 2500; // the first press was too long ago
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // This press follows the previous one at once, inside two seconds, so the activity
        // finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePrinterButtonShowsTheStoredChoice() {
        // The choice is stored before a second activity is built because the button text is read
        // at creation. The activity from setUp was created before this commit.
        PreferencesUtils.getInstance().commitString("DefaultPrint", "gp");
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button button = second.findViewById(R.id.btn_change_printer);
        assertEquals("gp", button.getText().toString());
        button.performClick();
        // Both choices the click switches between read "" (hidden), as the button now shows.
        assertEquals(PreferencesUtils.getInstance().getString("DefaultPrint"), button.getText().toString());
    }

    @Test
    public void playMusicPlaysUrlsOneAfterTheOtherAndOnStopReleases() {
        // The local name page hides the field, hence this.page to reach the WebView shadow. The
        // object is the one registered under androidInterface.
        MainActivity.JsInterface page = (MainActivity.JsInterface) this.page.getJavascriptInterface("androidInterface");
        Uri first = Uri.parse("https://pos.example/voice/1.mp3");
        Uri second = Uri.parse("https://pos.example/voice/2.mp3");
        Uri third = Uri.parse("https://pos.example/voice/3.mp3");
        page.playMusic(first.toString());
        awaitPlayed(1);
        page.playMusic(second.toString()); // queued behind the clip that plays
        assertEquals(Arrays.asList(first), IjkMediaPlayer.getPlayed());
        // Advancing the clock by one clip length lets the first clip end, and the queue then
        // starts the second.
        Host.idle(Duration.ofMillis(IjkMediaPlayer.CLIP_MS));
        assertEquals(Arrays.asList(first, second), IjkMediaPlayer.getPlayed());
        Host.idle(Duration.ofMillis(IjkMediaPlayer.CLIP_MS));
        // After a second clip length the queue is empty, so the private isPlaying flag, read by
        // reflection, is false again.
        assertFalse((Boolean) ReflectionHelpers.getField(activity, "isPlaying"));

        // Stopped while a clip plays, then started again: the next clip still plays.
        page.playMusic(first.toString());
        awaitPlayed(3);
        // Stopping while the replayed clip plays must release the player, which leaves mPlayer
        // null.
        controller.pause().stop();
        assertNull(ReflectionHelpers.getField(activity, "mPlayer"));
        controller.start().resume();
        // This clip must still start after the restart, so the list ends as first, second, first,
        // third.
        page.playMusic(third.toString());
        awaitPlayed(4);
        assertEquals(Arrays.asList(first, second, first, third), IjkMediaPlayer.getPlayed());
    }

    /**
     * Runs at most 200 rounds of a zero-length idle plus a 10 ms sleep, about 2 s of real time,
     * and returns once the list holds clips entries. It never fails itself, so a timeout surfaces
     * in the caller's next assertion.
     */
    private static void awaitPlayed(int clips) {
        for (int i = 0; i < 200 && IjkMediaPlayer.getPlayed().size() < clips; i++) {
            Host.idle(Duration.ZERO); // the queue starts on an AsyncTask
            Host.sleep(10);
        }
    }

    @Test
    public void fileChooserOpensThePickerAndHandsTheChosenFileToThePage() throws Exception {
        // An empty photo in the public pictures folder gives the picker one file to list at
        // position 0.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "shop.jpg");
        new FileOutputStream(photo).close();

        // The anonymous callback can only capture effectively final locals, so its answer goes
        // into an AtomicReference.
        final AtomicReference<Uri[]> chosen = new AtomicReference<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.set(value);
            }
        };
        page.getWebChromeClient().onShowFileChooser(web, callback, new Params());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, started.intent).setup().get();
        ListView list = (ListView) shadowOf(picker).getContentView();
        assertEquals(photo.getAbsolutePath(), list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result is not delivered on its own. receiveResult hands its code and intent
        // to the start screen, which answers the page callback.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, chosen.get());
    }

    @Test
    public void emptySelectionWarnsAndComingBackWithNothingAnswersNull() {
        // Starts as the marker none, so a null at the end proves the callback ran with null rather
        // than never ran.
        final AtomicReference<Object> answered = new AtomicReference<>("none");
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answered.set(value);
            }
        };
        page.getWebChromeClient().onShowFileChooser(web, callback, new Params());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // An OK result whose select_result list is empty gives a selection with no usable photo.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>()));
        assertEquals("所选照片无效，请重新选择", ShadowToast.getTextOfLatestToast());

        // The null answer is checked only after this pause and resume.
        controller.pause().resume(); // back from the picker with nothing chosen
        assertNull(answered.get());
    }

    /** The chooser parameters a page sends; the app does not read them. */
    static class Params extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return null;
        }
    }
}
