/*
 * Starts MainActivity under Robolectric and checks its launch sequence. The welcome layout and the
 * version text show first. The WebView then loads a URL that carries deviceId and devType
 * parameters, with the sunmiPrint and androidInterface JavaScript objects attached. Firing the
 * client's onPageFinished hides both welcome views.
 */
package com.fentalio.qt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.fentalio.qt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startShowsWelcomeLoadsPageAndHidesWelcomeWhenLoaded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View welcome = activity.findViewById(R.id.rl_welcome);
        android.widget.TextView version = activity.findViewById(R.id.tvVersion);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertTrue(version.getText().toString().contains("1.0.0"));

        // Host.webView turns the view found under showWV into the WebView whose shadow records the
        // loaded URL and the registered interfaces.
        WebView web = Host.webView(activity.findViewById(R.id.showWV));
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        assertTrue(url, url.contains("&deviceId=") && url.contains("&devType="));
        assertNotNull(shadow.getJavascriptInterface("sunmiPrint"));
        assertNotNull(shadow.getJavascriptInterface("androidInterface"));

        // The shadow WebView loads nothing, so the page-finished event is fired by hand; this is
        // the event that hides the welcome screen.
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, welcome.getVisibility());
        assertEquals(View.GONE, version.getVisibility());
    }
}
