/*
 * Checks that the apply, repair, result and stay-out-writing screens each load their page of the
 * dorm site in the WebView with JavaScript on. On each screen an SSL error must bring up the
 * untrusted-certificate dialog, and both of its buttons must cancel the load. The stay-out test
 * also follows the menu from the history list to the writing screen, carrying the session cookie
 * along.
 */
package app.selviren.ckudorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends Site {

    /** The page loads with JavaScript on; an SSL error is told of, and either button cancels the load. */
    static void showsPage(Activity screen, String url) {
        WebView web = screen.findViewById(R.id.web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Each pass makes a new mock handler, so verify counts only the calls caused by this
        // pass's button.
        for (int button : new int[]{android.R.id.button1, android.R.id.button2}) {
            SslErrorHandler handler = mock(SslErrorHandler.class);
            // The error is delivered straight to the WebView's client through the shadow, with no
            // real TLS connection and a null SslError.
            shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
            assertEquals("이 사이트의 보안 인증서는 신뢰할 수 없습니다.", dialog());
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            // The click's work is posted to the main looper. Idling the looper runs it before the
            // handler is verified.
            ShadowLooper.idleMainLooper();
            verify(handler).cancel();
            // Neither button may let the load go on, so proceed must stay uncalled on both passes.
            verify(handler, never()).proceed();
        }
    }

    @Test
    public void applyRepairAndResultShowTheSitesPages() {
        MainActivity main = loggedIn("s-kim");
        // All three screens are started from the drawer of the same logged-in main screen.
        showsPage(start(ApplyActivity.class, drawer(main, R.id.nav_apply)), "https://dorm.cku.ac.kr/term/?code=030200");
        showsPage(start(FixActivity.class, drawer(main, R.id.nav_fix)), "https://dorm.cku.ac.kr/board/?id=repair&mode=W");
        showsPage(start(CheckResultActivity.class, drawer(main, R.id.nav_check)), "https://dorm.cku.ac.kr/term/?code=030300");
    }

    @Test
    public void stayOutMenuOpensTheApplicationPageAndUpReturns() {
        StayOutActivity stayOut = start(StayOutActivity.class, drawer(loggedIn("s-kim"), R.id.nav_stayout));
        waitForTask();
        shadowOf(stayOut).clickMenuItem(R.id.stay);
        Intent intent = shadowOf(stayOut).getNextStartedActivity();
        // The cookie extra is "PHPSESSID=" followed by the login id, which is how the writing page
        // is tied to the resident.
        assertEquals("PHPSESSID=s-kim", intent.getStringExtra("cookie"));
        // The writing screen is started with the captured intent, so it receives the same cookie
        // extra.
        WriteStayoutActivity write = start(WriteStayoutActivity.class, intent);
        showsPage(write, "https://dorm.cku.ac.kr/mypage/?code=070200&mode=W");

        // Up is handled and leads to the manifest's parent; Android's task then returns to it
        assertTrue(shadowOf(write).clickMenuItem(android.R.id.home));
        assertEquals(StayOutActivity.class.getName(), write.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
