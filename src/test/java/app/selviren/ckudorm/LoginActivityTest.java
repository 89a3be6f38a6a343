/*
 * Robolectric tests of LoginActivity's hidden-WebView login. The helpers type credentials and
 * replay page loads by calling the WebViewClient's onPageFinished with chosen URLs. The tests then
 * check the script injected into each page, the cookie and login flag handed to MainActivity, the
 * remembered id in shared preferences, and the dialog shown for each failure.
 */
package app.selviren.ckudorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Site {
    static final String HOME = "https://dorm.cku.ac.kr/";

    static LoginActivity open() {
        return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    static void type(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.textId)).setText(id);
        ((EditText) login.findViewById(R.id.textPw)).setText(password);
    }

    /** The WebView's part: a page of the login flow finishes loading. */
    static void pageFinished(LoginActivity login, String url) {
        // Robolectric's WebView loads nothing, so the test calls the client's callback itself to
        // make the activity react to a given page.
        WebView web = login.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void loginFillsTheSsoFormAndHandsTheCookieToMain() {
        // The controller is kept so MainActivity can be paused and resumed after the login
        // finishes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        main.get().findViewById(R.id.btnLogin).performClick();
        LoginActivity login = start(LoginActivity.class, shadowOf(main.get()).getNextStartedActivity());
        // The password mixes both quote kinds. The expected script shows the double quote
        // backslash-escaped inside the double-quoted JavaScript string and the single quote left
        // as is.
        type(login, "20231234", "pa\"ss'");
        login.findViewById(R.id.btnLogin).performClick();
        ShadowWebView web = shadowOf((WebView) login.findViewById(R.id.webView));
        // While the login runs, the WebView stays hidden and a progress dialog is shown.
        assertEquals(View.GONE, login.findViewById(R.id.webView).getVisibility());
        assertEquals("https://dorm.cku.ac.kr/passni/sso/spLogin.php", web.getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Finishing the single sign-on login view fills the id and password fields and calls
        // loginProc().
        pageFinished(login, "https://nsso.cku.ac.kr/sso/usr/cku/login/view?x=1");
        assertEquals("javascript:document.getElementById('login_id').value=\"20231234\";"
                + "document.getElementById('login_pwd').value=\"pa\\\"ss'\";loginProc();", web.getLastEvaluatedJavascript());

        // Once the home page finishes with a session cookie present, the activity copies that
        // cookie into MainActivity.cookies, sets isLogin and finishes itself.
        CookieManager.getInstance().setCookie(HOME, "PHPSESSID=s-kim");
        pageFinished(login, HOME);
        assertEquals("PHPSESSID=s-kim", MainActivity.cookies);
        assertTrue(MainActivity.isLogin);
        assertTrue(login.isFinishing());

        // Resuming MainActivity starts its fetch of the resident's details on a ThreadTask, so the
        // test waits for the name to appear.
        main.pause().resume();
        waitFor(() -> text(main.get().findViewById(R.id.infoLayout), R.id.stu_name).equals("김민수"));
        assertEquals(View.GONE, main.get().findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void newbieFormIsFilledOnTheFirstVisitOnly() {
        LoginActivity login = open();
        type(login, "20261001", "pw");
        login.findViewById(R.id.newbieLogin).performClick();
        WebView web = login.findViewById(R.id.webView);
        assertEquals(login.newbie_login_url, shadowOf(web).getLastLoadedUrl());

        pageFinished(login, login.newbie_login_url);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith(
                "javascript:document.getElementsByName('uid')[0].value=\"20261001\";document.getElementsByName('upw')[0].value=\"pw\";"));
        // After the first fill, a marker script is evaluated. The second finish of the same page
        // leaves it as the last script, which proves the form is not filled again.
        web.evaluateJavascript("marker", null);
        pageFinished(login, login.newbie_login_url);
        assertEquals("marker", shadowOf(web).getLastEvaluatedJavascript());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        CookieManager.getInstance().setCookie(HOME, "PHPSESSID=s-new");
        pageFinished(login, HOME);
        assertEquals("PHPSESSID=s-new", MainActivity.cookies);
        assertTrue(login.isFinishing());
    }

    @Test
    public void checkedIdIsRememberedAndUncheckedIsCleared() {
        LoginActivity login = open();
        type(login, "20231234", "pw");
        ((CheckBox) login.findViewById(R.id.chkRem)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        // With the box checked, pressing login stores the id under "ckuId". The next screen reads
        // it back and ticks the box, and an unchecked login removes the key.
        assertEquals("20231234", login.getSharedPreferences("remAccount", Context.MODE_PRIVATE).getString("ckuId", ""));

        LoginActivity next = open();
        assertEquals("20231234", ((EditText) next.findViewById(R.id.textId)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.chkRem)).isChecked());
        ((CheckBox) next.findViewById(R.id.chkRem)).setChecked(false);
        next.findViewById(R.id.btnLogin).performClick();
        assertFalse(next.getSharedPreferences("remAccount", Context.MODE_PRIVATE).contains("ckuId"));
    }

    @Test
    public void failuresShowTheirDialogs() {
        LoginActivity login = open();
        type(login, "20231234", "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // Finishing the auth-action page means the password was refused, which gives the first
        // message.
        pageFinished(login, "https://nsso.cku.ac.kr/sso/usr/cku/login/mAuthAction");
        assertEquals("로그인 실패: 로그인 할 수 없습니다. 아이디 또는 비밀번호를 다시 입력해 주세요.", dialog());

        login.findViewById(R.id.btnLogin).performClick();
        CookieManager.getInstance().removeAllCookies(null);
        // Reaching the home page with no cookie gives a differently worded failure and leaves
        // isLogin false.
        pageFinished(login, HOME);
        assertEquals("로그인 실패: 로그인 할 수 없습니다. 아이디와 비밀번호를 다시 입력해 주세요.", dialog());
        assertFalse(MainActivity.isLogin);

        login.findViewById(R.id.btnLogin).performClick();
        WebView web = login.findViewById(R.id.webView);
        SslErrorHandler handler = mock(SslErrorHandler.class);
        // An SSL error cancels the load through the handler and reports an untrusted certificate.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        verify(handler).cancel();
        assertEquals("로그인 실패: 이 사이트의 보안 인증서는 신뢰할 수 없습니다.", dialog());

        // With no active network, merely opening the screen shows the connection dialog.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals("인터넷 연결: 인터넷에 연결 되어 있지 않습니다.", dialog());
    }
}
