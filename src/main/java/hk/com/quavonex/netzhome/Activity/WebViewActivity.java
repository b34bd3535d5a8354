/*
 * Loads the intent's "url" into a WebView with JavaScript enabled that keeps navigation inside
 * itself. The back key steps back through that page history before closing the screen, while the
 * top-left back control closes it at once.
 */
package hk.com.quavonex.netzhome.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;

/**
 * Shows the web page given as "url" (sign-up, help, terms, about); "isSignUp" titles it as sign-up.
 */
public class WebViewActivity extends LocalizationActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Without the flag, the layout's own title stays.
        if (getIntent().getBooleanExtra("isSignUp", false))
            ((TextView) findViewById(R.id.webview_title)).setText(R.string.webview_sign_up);
        findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back first returns to earlier pages opened in the WebView; only on its first page does
        // the activity close.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
