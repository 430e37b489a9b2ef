/*
 * Runs an OAuth token login in a WebView and takes the token from the redirect. onCreateView reads
 * PREF_LOGIN once to choose the provider and installs a WebViewClient that intercepts navigation
 * to REDIRECT_URL. It then loads the provider's authorize URL with the encoded redirect appended.
 * The interception rewrites the fragment into query form so Uri can read access_token, saves the
 * token under the provider's key and leaves the screen whether or not a token arrived.
 */
package com.telreno.ww.smartfoodscale.WebViewLogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.MainActivity;
import com.telreno.ww.smartfoodscale.R;

/**
 * The WW or Fitbit login (by PREF_LOGIN) in a WebView. The provider sends the browser to
 * REDIRECT_URL with the access token ("access_token" in the fragment or the query); that
 * redirect is not loaded: its token is stored as WW_TOKEN or FITBIT_ACCESS_TOKEN and the screen
 * closes.
 */
public class WebViewLoginFragment extends Fragment {

    /**
     * Used both as the redirect_uri sent in the authorize request and as the prefix that
     * shouldOverrideUrlLoading intercepts.
     */
    static final String REDIRECT_URL = "https://food-db.example/oauth/callback";
    static final String WW_LOGIN_URL = "https://cmx.weightwatchers.com/oauth2/authorize?response_type=token&client_id=smartfoodscale&redirect_uri=";
    static final String FITBIT_LOGIN_URL = "https://www.fitbit.com/oauth2/authorize?response_type=token&client_id=smartfoodscale&scope=nutrition&redirect_uri=";

    MainActivity activity;
    SharedPreferences preferences;
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview_login, container, false);
        activity = (MainActivity) getActivity();
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
        // Decided once per view; any value other than "fitbit" gives the WW login.
        final boolean isFitbit = preferences.getString(Constant.PREF_LOGIN, "").equals("fitbit");

        webView = rootView.findViewById(R.id.webView_login);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(REDIRECT_URL)) {
                    // Pages other than the redirect load normally inside the WebView.
                    return false;
                }
                // Turns '#' into '&' when a query already exists, otherwise into '?'. Example:
                // "...callback?state=s1#access_token=fb-token-9" becomes
                // "...callback?state=s1&access_token=fb-token-9", and
                // "...callback#access_token=ww-token-1" becomes
                // "...callback?access_token=ww-token-1".
                Uri uri = Uri.parse(url.replace('#', url.contains("?") ? '&' : '?'));
                String token = uri.getQueryParameter("access_token");
                // A missing or empty token keeps the previously stored one, but the screen still
                // closes.
                if (token != null && !token.isEmpty()) {
                    preferences.edit().putString(isFitbit ? Constant.FITBIT_ACCESS_TOKEN : Constant.WW_TOKEN, token).commit();
                }
                activity.onBackPressed();
                // Returning true stops the WebView from loading the redirect URL.
                return true;
            }
        });
        // Uri.encode percent-encodes the callback so it survives as a single query value.
        webView.loadUrl((isFitbit ? FITBIT_LOGIN_URL : WW_LOGIN_URL) + Uri.encode(REDIRECT_URL));
        return rootView;
    }
}
