/*
 * Displays a fixed https page in a WebView. onCreate enables the action bar's up arrow when an
 * action bar exists, keeps the "cookie" extra, loads the page and then tunes the WebView settings.
 * Certificate errors open a dialog instead of loading the page.
 */
package app.selviren.ckudorm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class CheckResultActivity extends AppCompatActivity
{
    String url = "https://dorm.cku.ac.kr/term/?code=030300";
    WebView web;
    String cookies;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_result);

        // getSupportActionBar() returns null under a theme without an action bar, so this check
        // avoids a NullPointerException there.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Stays null if the Intent carries no "cookie" extra.
        cookies = intent.getStringExtra("cookie");

        web = findViewById(R.id.web);
        web.loadUrl(url);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setSaveFormData(true);
        web.getSettings().setDatabaseEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        web.getSettings().setDatabaseEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setSupportZoom(true);
        // A plain WebChromeClient is attached for browser UI callbacks, and the WebViewClient
        // keeps followed links inside this WebView.
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            // Each button cancels the handler, so the page is blocked on any certificate error
            // regardless of the user's choice.
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckResultActivity.this);

                builder.setMessage("이 사이트의 보안 인증서는 신뢰할 수 없습니다.");

                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                builder.show();
            }
        });
    }

}
