package app.selviren.ckudorm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Login screen that drives the dorm site's login page in a hidden WebView by filling in the id and
 * password with JavaScript. When the dorm home page loads, its cookies are handed to MainActivity
 * through static fields and this screen finishes.
 */
public class LoginActivity extends AppCompatActivity {
    Button btn ; // 로그인 버튼
    Button newbtn ; // 신입생 로그인 버튼
    EditText eid ; // 아이디 입력창
    EditText epw ; // 비밀번호 입력창
    WebView webview ; // 웹뷰
    CheckBox check ; // 아이디 저장 체크박스
    //보안을 위해서 자신의 아이디 비밀번호를 쓰지 않도록 주의할 것
    String sid ; // 학번 변수
    String spw ; // 학교 사이트 비밀번호 변수
    String cookies ; // 쿠키
    String login_url = "https://dorm.cku.ac.kr/passni/sso/spLogin.php"; // 로그인 주소(로그인 후엔 여기로 돌아올 수 없음)
    String login_url2 = "https://nsso.cku.ac.kr/sso/usr/cku/login/link"; // 로그인 버튼 눌렀을 시 이동되는 페이지
    String login_url3 = "https://nsso.cku.ac.kr/sso/usr/cku/login/view"; // 로그인 안하고 들어갔을 때 이동되는 페이지
    String newbie_login_url = "https://dorm.cku.ac.kr/std/login/?returnUrl=/"; // 신입생/강제로그인 학생용 로그인 페이지
    String sso_url = "https://nsso.cku.ac.kr/sso/usr/login/auth"; // SSO 로그인 페이지 (현재 사용 X)

    private Dialog mDialog;

    boolean isPassed = false; // 신입생/강제로그인 학생용 로그인 과정 중에서 비밀번호 변경 OK 버튼을 눌렀는지 점검하는 부분
    boolean isNewbie = false; // 신입생 로그인버튼 눌렀는지에 대한 검사용. 일반 사용자 로그인버튼 누르면 false, 신입생 로그인버튼 누르면 true

    ConnectivityManager cManager ;

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the progress dialog when the screen stops, including after finish() on success,
        // so it does not stay attached to a window that is going away.
        if( mDialog != null ) mDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        eid = findViewById(R.id.textId);
        epw = findViewById(R.id.textPw);
        btn = findViewById(R.id.btnLogin);
        newbtn = findViewById(R.id.newbieLogin);
        check = findViewById(R.id.chkRem);
        webview = findViewById(R.id.webView);

        webview.setVisibility(View.GONE);

        webview.getSettings().setJavaScriptEnabled(true);// 자바스크립트 허용
        webview.getSettings().setSaveFormData(true);// 아이디 정보 저장 여부
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/111.0.0.0 Safari/537.36");

        // Page scripts can call window.Android.getHtml(html), which only prints the text.
        webview.addJavascriptInterface(new MyJavascriptInterface(), "Android");

        //새창 띄우기
        webview.setWebChromeClient(new WebChromeClient());

        //로딩 끝난 후의 동작
        webview.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The default handler cancels the load, so a certificate error always ends the
                // attempt with the failure dialog.
                super.onReceivedSslError(view, handler, error);
                String message = "이 사이트의 보안 인증서는 신뢰할 수 없습니다.";
                if( mDialog != null ) mDialog.dismiss();
                makeDialog("로그인 실패", message);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Keeps every navigation inside this WebView, so the redirect chain still reaches
                // onPageFinished.
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 신입생 제외 로그인
                if(!isNewbie){
                    //로그인 버튼 눌러서 이동한 페이지 - 이거로 이동하면 안됨... - 와 로그인 안하고 기숙사 사이트에 들어갔을 때 이동되는 페이지 - 이거로 이동되면 로그인 해야함 - 두곳에
                    //자바 스크립트를 이용하여 아이디와 비밀번호를 입력하고, 자바스크립트를 이용해 로그인을 실행하는 코드
                    if(url.contains(login_url2) || url.contains(login_url3)){
                        // JSONObject.quote turns each value into a quoted JS string with escapes,
                        // e.g. ab"c becomes "ab\"c", so the input cannot end the literal early.
                        webview.evaluateJavascript("javascript:document.getElementById('login_id').value="
                                + JSONObject.quote(sid) + ";document.getElementById('login_pwd').value=" + JSONObject.quote(spw) + ";loginProc();", null);
                    }
                    //기숙사페이지 단순히 로그인창으로 가지 않고, 로그인 정보를 가진채 웹에 접속했을 때
                    else if(url.equals("https://dorm.cku.ac.kr/")){
                        CookieManager cookiemanager = CookieManager.getInstance(); //site cookie 받아오기 위해서 쿠키 객체 만들기
                        CookieManager.getInstance().flush(); //cookie 저장
                        // After this line cookies always equals getCookie(url), which is null when
                        // the site set no cookie.
                        if( cookies == null || !cookies.equals( cookiemanager.getCookie(url) ) ) cookies = cookiemanager.getCookie(url); //처음 계정 정보 쿠키가 아니면 교체

                        // mDialog is created in ckuLogin/newbieLogin right after loadUrl. Page
                        // callbacks arrive later on the UI thread, so it is already set here.
                        mDialog.dismiss(); //진행창(라운드형태로 로딩중인거) 없애기


                        //쿠키 있는지 없는지 확인
                        if(cookies == null){
                            makeDialog("로그인 실패","로그인 할 수 없습니다. 아이디와 비밀번호를 다시 입력해 주세요.");
                        }
                        else if(cookies != null){
                            //로그인 정보 및 쿠키 MainActivity로 전달
                            MainActivity.cookies = cookies;
                            MainActivity.isLogin = true;
                            // The caller reads the result from MainActivity.cookies and
                            // MainActivity.isLogin.
                            finish();
                        }
                    }
                    //로그인 실패 -> 다시 로그인 할 수 있는 페이지
                    else if(url.contains("mAuthAction")){
                        makeDialog("로그인 실패","로그인 할 수 없습니다. 아이디 또는 비밀번호를 다시 입력해 주세요.");
                        webview.stopLoading(); // 웹뷰 로딩 중지(로그인 페이지로 돌아가지 않도록)
                        mDialog.dismiss(); // 진행창 없애기
                    }
                }

                // 신입생/강제로그인 학생용(?) 로그인
                else{
                    // 신입생/강제로그인대상자용 로그인 페이지에 위의 코드와 마찬가지로 아이디와 비밀번호를 자바스크립트로 전달
                    if(url.contains(newbie_login_url)){

                        // 비밀번호 변경 과정을 아직 거치지 않았을 경우
                        if(!isPassed){
                            // Runs only on the first visit to the newbie page. A later visit,
                            // after the password-change step, only closes the spinner, so the form
                            // is not submitted twice.
                            webview.evaluateJavascript("javascript:document.getElementsByName('uid')[0].value=" + JSONObject.quote(sid) + ";document.getElementsByName('upw')[0].value=" + JSONObject.quote(spw) + ";document.querySelector('.middleline .fright > .btn').click();", null);
                        }
                        // 비밀번호 변경 과정을 거쳤을 경우(isPassed == true) 로딩바 종료
                        else {
                            mDialog.dismiss();
                        }

                        // 입력과 버튼 클릭이 다시 실행되지 않도록 한 번 거친 뒤에는 isPassed = true를 해둠.
                        isPassed = true;

                    }

                    //기숙사페이지 단순히 로그인창으로 가지 않고, 로그인 정보를 가진채 웹에 접속했을 때
                    else if(url.equals("https://dorm.cku.ac.kr/")){
                        //이 위치에서 쿠키를 가져옴

                        CookieManager cookiemanager = CookieManager.getInstance(); //site cookie 받아오기 위해서 쿠키 객체 만들기
                        CookieManager.getInstance().flush(); //cookie 저장
                        if( cookies == null || !cookies.equals( cookiemanager.getCookie(url) ) ) cookies = cookiemanager.getCookie(url); //처음 계정 정보 쿠키가 아니면 교체

                        mDialog.dismiss(); //진행창(라운드형태로 로딩중인거) 없애기
                        // Reset so the next newbie attempt fills the form again.
                        isPassed = false; //only newbies


                        //쿠키 있는지 없는지 확인
                        if(cookies == null){
                            makeDialog("로그인 실패","로그인 할 수 없습니다. 아이디와 비밀번호를 다시 입력해 주세요.");
                        }
                        else if(cookies != null){
                            //로그인 정보 및 쿠키 MainActivity로 전달
                            MainActivity.cookies = cookies;
                            MainActivity.isLogin = true;
                            finish();
                        }
                    }
                    //로그인 실패 -> 다시 로그인 할 수 있는 페이지
                    else if(url.contains("mAuthAction")){
                        // Reset here too, so a retry after failure submits the form again.
                        isPassed = false; //only newbies
                        makeDialog("로그인 실패","로그인 할 수 없습니다. 아이디 또는 비밀번호를 다시 입력해 주세요.");
                        webview.stopLoading(); // 웹뷰 로딩 중지(로그인 페이지로 돌아가지 않도록)
                        mDialog.dismiss(); // 진행창 없애기
                    }
                }

            }
        });

        //쿠키 옵션 enable
        CookieManager cookiemanager = CookieManager.getInstance();
        cookiemanager.setAcceptCookie(true);

        //API 낮은 단말 색 바꾸기
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            btn.setTextColor(Color.BLACK);
            newbtn.setTextColor(Color.BLACK);
        }

        SharedPreferences pref = getSharedPreferences("remAccount", MODE_PRIVATE );
        String ckuId;

        //프리퍼런스에 저장된 계정 정보 불러오기
        ckuId = pref.getString("ckuId", "");
        // Starts as "" rather than null. The first home-page load therefore compares against ""
        // and replaces it.
        cookies = pref.getString("ckuCookie", "");

        //저장된 정보가 있다면~
        if(ckuId.length() != 0) check.setChecked(true);

        // 저장해두었던 아이디 EditText에 반영
        if(ckuId.length() != 0) eid.setText(ckuId);

        // Checked only once, at creation. Later loss of connection shows up as page or SSL
        // callbacks.
        if(!isInternetCon()){
            makeDialog("인터넷 연결","인터넷에 연결 되어 있지 않습니다.");
        }
    }

    public void printResult(String result){
        System.out.println("Result: "+result);
    }

    private boolean isInternetCon(){
        cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network. A non-null result does not prove the
        // site is reachable.
        return cManager.getActiveNetworkInfo() != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieManager cookiemanager = CookieManager.getInstance();
        cookiemanager.setAcceptCookie(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieManager cookiemanager = CookieManager.getInstance();
        cookiemanager.setAcceptCookie(true);
    }

    public void makeDialog(String subject, String content){
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(subject);
        alert.setMessage(content);
        // Only the OK button closes the dialog. It is posted to the main looper, so callers on any
        // thread can use it, and it appears after the current callback returns.
        alert.setCancelable(false);
        alert.setPositiveButton("확인",null);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    public class MyJavascriptInterface{
        @JavascriptInterface
        public void getHtml(String html){
            System.out.println(html);
        }
    }

    public void ckuLogin(View v){
        //입력한 아이디, 비번 변수에 반영
        sid = eid.getText().toString();
        spw = epw.getText().toString();
        // onPageFinished picks its branch from isNewbie, so this must be set before loadUrl.
        isNewbie = false; // 매우 중요!!

        //아이디 저장은 따로 해주어야 함
        if(check.isChecked() ){ //아이디 저장 체크 되어 있다면
            SharedPreferences RememberID = getSharedPreferences("remAccount", MODE_PRIVATE);
            SharedPreferences.Editor edits = RememberID.edit();
            edits.putString("ckuId", sid);
            edits.commit();
        }
        else if(!check.isChecked() ){ //체크 안되었다면
            SharedPreferences RememberID = getSharedPreferences("remAccount", MODE_PRIVATE);
            SharedPreferences.Editor edits = RememberID.edit();
            // clear() removes every key in "remAccount", including ckuCookie, not only ckuId.
            edits.clear();
            edits.commit();
        }


        // The page loads while the spinner is shown. Cancelling the spinner with back or an
        // outside touch does not stop the load.
        webview.loadUrl(login_url);
        mDialog = new Dialog(this);
        mDialog.setContentView(new ProgressBar(this));
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();

    }


    // 기본 로그인 버튼은 onclick = ckuLogin(View)로 발동
    // 신입생 로그인 버튼은 onclick = newbieLogin(View)로 발동
    public void newbieLogin(View v){
        //입력한 아이디, 비번 변수에 반영
        sid = eid.getText().toString();
        spw = epw.getText().toString();
        isNewbie = true; // 매우 중요!!
        // Without this reset, a second newbie attempt would skip filling the form and only close
        // the spinner.
        isPassed = false; // 매우 중요!!

        //아이디 저장은 따로 해주어야 함
        if(check.isChecked() ){ //아이디 저장 체크 되어 있다면
            SharedPreferences RememberID = getSharedPreferences("remAccount", MODE_PRIVATE);
            SharedPreferences.Editor edits = RememberID.edit();
            edits.putString("ckuId", sid);
            edits.commit();
        }
        else if(!check.isChecked() ){ //체크 안되었다면
            SharedPreferences RememberID = getSharedPreferences("remAccount", MODE_PRIVATE);
            SharedPreferences.Editor edits = RememberID.edit();
            edits.clear();
            edits.commit();
        }


        // Same flow as ckuLogin, but it starts from the newbie login page and takes the isNewbie
        // branch.
        webview.loadUrl(newbie_login_url);
        mDialog = new Dialog(this);
        mDialog.setContentView(new ProgressBar(this));
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();

    }
}
