/*
 * Runs the Twitch OAuth authorize page in a WebView and returns the resulting code to the calling
 * activity. onCreate builds the authorize URL from string resources plus the state found in the
 * launching intent, then loads it. TwitchWebViewClient keeps navigation inside the WebView, and a
 * redirect whose host is localhost ends the activity with RESULT_TWITCH_SUCCESS and the code. A
 * first Back press ends it with RESULT_TWITCH_CANCEL.
 */
package com.wellaro.piratearena;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellaro.accounts.Accounts;
import com.wellaro.playmayhem.R;

public class TwitchLoginWebView extends AppCompatActivity {
	
	private WebView webView;
    private static String[] twitchScopes = {"user_read", "channel_subscriptions", "channel_check_subscription"};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitch_login_web_view);
        
        Intent intent = getIntent();
    	String twitchState = intent.getStringExtra(Accounts.TWITCH_LOGIN_STATE);
    	
        webView = findViewById(R.id.webView1);

        webView.setWebViewClient(new TwitchWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        // Resource values and the state are appended as they are, with no URL encoding.
        String theUrl = "https://api.twitch.tv/kraken/oauth2/authorize?response_type=code"
                + "&client_id=" + this.getString(R.string.twitch_client_id)
                + "&redirect_uri=" + this.getString(R.string.twitch_return_url)
                + "&scope=" + this.getString(R.string.twitch_scopes)
                + "&state=" + twitchState;

        webView.loadUrl(theUrl);
        
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // SDK above 5 means API 6 or later. Only the first Back press, not auto-repeats, cancels
        // with RESULT_TWITCH_CANCEL.
        if ((Integer.parseInt(Build.VERSION.SDK) > 5)
                && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(Accounts.RESULT_TWITCH_CANCEL);
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private class TwitchWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // The OAuth redirect to localhost is intercepted. Its code query parameter, or null if
            // absent, is returned with RESULT_TWITCH_SUCCESS and the activity closes.
            if ("localhost".equals(uri.getHost())) {
                String code = uri.getQueryParameter("code");
                Log.d("Vertigo", "[TWITCH] got code");
                Intent returnIntent = new Intent();
                returnIntent.putExtra(Accounts.TWITCH_LOGIN_CODE, code);
                setResult(Accounts.RESULT_TWITCH_SUCCESS, returnIntent);
                finish();
            } else {
                // Other URLs load in this same WebView, and returning true in both branches
                // cancels the default handling of the original request.
                view.loadUrl(url);
            }
            
            return true;
        }
    }
}
