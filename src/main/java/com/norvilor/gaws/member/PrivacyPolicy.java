/*
 * Shows the privacy policy web page for the user's language code in a WebView, with a loading
 * dialog covering the screen until the page finishes. onCreate creates that dialog, attaches the
 * back button and starts the load. The inner WebViewClient keeps followed links inside the same
 * WebView and dismisses the shared dialog whenever a page completes. onDestroy dismisses the
 * dialog if it is still showing, so it does not outlive the screen.
 */
package com.norvilor.gaws.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;

public class PrivacyPolicy extends Activity {

    private ProgressDialog pd;
    private WebView webview;

    /**
     * Common.GetLanCode's result is appended directly after the trailing "lanCode=", so this
     * string must keep ending with that parameter.
     */
    private String privacyUrl = "https://www.policy-site.example/Front/Commons/PrivacyPolicy.aspx?lanCode=";

    // Event - onClick
    View.OnClickListener click = new View.OnClickListener() {
        // Shared click handler, dispatched on the clicked view's id; any exception is logged only
        // when AppConfig.Debuage is set, and is otherwise dropped.
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    // header button
                    case R.id.btnBack:
                        finish();
                        // The slide animation replaces the default exit transition, the same one
                        // onBackPressed uses.
                        overridePendingTransition(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);
                        break;

                    case R.id.btnMenu:
                        // The operation log call runs on a new thread so the click handler returns
                        // at once.
                        new Thread(new Runnable() {
                            public void run() {
                                Common.InsertMemberOperationLog(PrivacyPolicy.this, "LSMU", "");
                            }
                        }).start();
                        break;

                    // content button
                    case R.id.btnCancel:
                        finish();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                if (AppConfig.Debuage)
                    Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex="
                            + e.getMessage());
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.member_privacypolicy);
            // Kept in a field because WebViewClientClass and onDestroy dismiss it later.
            pd = new ProgressDialog(this, R.style.NewLoading);
            Common.WD_ProgressBar(PrivacyPolicy.this, pd, true);

            Common.SetActivityData(this);
            HeadButton();

            webview = (WebView) findViewById(R.id.wvMain);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

            // The address is the fixed URL plus the language code; for a code "en" the query ends
            // in "lanCode=en".
            webview.loadUrl(privacyUrl +Common.GetLanCode(this));
            webview.setWebViewClient(new WebViewClientClass());
        } catch (Exception e) {
            if (AppConfig.Debuage)
                Log.e("RIVS",
                        getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
        }
    }

    // registers the click event of the header buttons
    private void HeadButton() {
        try {
            // back button
            Button btnBack = (Button) findViewById(R.id.btnBack);
            btnBack.setOnClickListener(click);
        } catch (Exception e) {
            if (AppConfig.Debuage)
                Log.e("RIVS",
                        getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
        }
    }

    private void PageInit() {
        try {
            SetEvent();
        } catch (Exception e) {
            if (AppConfig.Debuage)
                Log.e("RIVS",
                        getLocalClassName() + " SetContent() : Ex=" + e.getMessage());
        }
    }

    private void SetEvent() {
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the override that follows swaps in the
        // slide-out animation.
        super.onBackPressed();

        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // A loading dialog still up when the screen closes is dismissed with it.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        super.onDestroy();
    }

    /**
     * Requests the policy from AppConfig.srtDomain[1] with MT=GetPrivatePolicy and the language
     * code as PV, and repeats the request while the reply is empty. Once the retry limit is passed
     * with no reply, it shows a connection-error alert and returns the last, empty, reply.
     */
    private String GetPrivatePolicy() {
        String strJson = "";

        try {
            int nCnt = 0;

            strJson = Common.SendHtmlPage(AppConfig.srtDomain[1], String.format(
                    "MT=%s&PV=%s", "GetPrivatePolicy", Common.GetLanCode(this)), true);

            // retry until a response arrives or the retry limit is passed
            while (Common.IsStringEmpty(strJson)) {
                strJson = Common.SendHtmlPage(AppConfig.srtDomain[1], String.format(
                        "MT=%s&PV=%s", "GetPrivatePolicy", Common.GetLanCode(this)), true);

                // nCnt counts retries after the first request; with WHILE_COUNT 3 the loop breaks
                // when nCnt reaches 4, after five requests in total.
                if (++nCnt > AppConfig.WHILE_COUNT && Common.IsStringEmpty(strJson)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);

                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.InfoConnectionError));
                    alert.setPositiveButton(getString(R.string.Ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    alert.setIcon(R.drawable.icon);
                    alert.show();
                    break;
                }
            }

        } catch (Exception e) {
            if (AppConfig.Debuage)
                Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
        }

        return strJson;
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loading the URL in the same view and returning true keeps link navigation inside
            // this WebView.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page, including links followed later, each time on the same
            // dialog created in onCreate.
            pd.dismiss();
        }
    }
}
