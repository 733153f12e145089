/*
 * Shows a screen for signing in to two cloud services, Microsoft Live Connect through
 * LiveAuthClient and Dropbox through DropboxUtil, and for opening the next screen for each one.
 * onCreate binds the layout and one shared click listener. It also starts a background premium
 * check that decides whether an AdMob banner is added, and asks the Live client to restore an
 * earlier session. onResume redraws the Live panel from the CLOUD_LOGIN preference and checks
 * Dropbox on a worker thread, posting view changes back with runOnUiThread. The Live session and
 * client are kept on the application object, and the shared progress dialog pd is dismissed by
 * whichever callback finishes a step. The bSanori flag carries a Dropbox login started by a click
 * over to the next onResume.
 */
package com.norvilor.gaws.cloudview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.cloudview.dropbox.DBScreenNameFolders;
import com.norvilor.gaws.cloudview.dropbox.DropboxUtil;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LiveAuthListener so the activity itself receives the result of the interactive login
 * started by btnLogin; the silent initialize and the logout each use their own anonymous listener
 * instead.
 */
public class CloudViewerMain extends Activity implements LiveAuthListener {
    private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private AdView adView;
    private LinearLayout llyBanner;
    
    /**
     * Assigned in onCreate and also handed to the application object; the login and logout buttons
     * use this field, so they depend on onCreate having got that far without an exception.
     */
    private LiveAuthClient mAuthClient;
    /**
     * Set only in this activity's own onAuthComplete: the connected client after an interactive
     * login, null otherwise. GetUserInfo reads the client from mApp, not from here.
     */
    private LiveConnectClient client;
    
    /**
     * The Application object cast in onCreate; it holds the shared Live session and connect client
     * that the listeners write and GetUserInfo reads.
     */
    private LiveSdkSampleApplication mApp;
    /**
     * One progress dialog shared by the startup, Live login, Live logout and Dropbox check paths;
     * each of those paths dismisses it in both its success and failure branches.
     */
    private ProgressDialog pd;
    
    /**
     * Created lazily by the onResume worker thread or by a Dropbox click, whichever runs first;
     * onResume replaces it with a fresh instance on every resume.
     */
    private DropboxUtil oDropUtil = null;
    
    private boolean bIsLoggedIn;
    
    /**
     * Dropbox account label, bound in SetEvent; it is filled after a successful login check and
     * reset to the placeholder text in SetDropboxLogoutUI.
     */
    TextView txtMemberId1;
    
    /**
     * Set when a Dropbox click starts the login flow; the next onResume that finds a logged-in
     * Dropbox session opens the folder screen once and clears it.
     */
    boolean bSanori = false;
    boolean bPremium = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            
            // The dialog is prepared with pd before the layout is set; the Live auth callbacks and
            // the onResume Dropbox thread later dismiss it.
            pd = new ProgressDialog(this,R.style.NewLoading);
            Common.WD_ProgressBar_Cloud(this, pd, false);
            
            setContentView(R.layout.cloudview_cloudviewermain);
            
            Common.SetActivityData(this);
            
            // PageInit and HeadButton must run after setContentView because they look up views
            // with findViewById.
            PageInit();
            HeadButton();
            
            // Runs off the UI thread because CheckPremiumUserJSonData makes a blocking request
            // with retries. The banner is added on the UI thread whenever the result is false,
            // which includes every failed or unparsable lookup, not only a non-premium answer.
            new Thread(new Runnable() {
                public void run() {
                    boolean bMsg = false;
                    try {
                        //프리미엄 회원이면 광고제거
                        bMsg = CheckPremiumUserJSonData(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, CloudViewerMain.this));
                        if (bMsg != true) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        SetBanner();
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                        }
                    } catch (Exception e1) {

                    }
                }
            }).start();
            
            // The cast needs the running Application to be a LiveSdkSampleApplication; otherwise
            // the exception lands in the catch below and no Live client is set up.
            mApp = (LiveSdkSampleApplication)getApplication();
            mAuthClient = new LiveAuthClient(mApp, "YOUR_LIVE_CLIENT_ID");
            mApp.setAuthClient(mAuthClient);
            
            // initialize tries to restore an earlier Live session without user interaction.
            // CONNECTED stores the shared session and client and fetches the profile; any other
            // status or an error resets the Live panel and closes the dialog.
            mAuthClient.initialize(Arrays.asList(AppConfig.SCOPES),new LiveAuthListener(){

                public void onAuthError(LiveAuthException exception, Object userState) {
                    showToast(exception.getMessage());
                    SetLogoutUI();
                    if(pd != null) pd.dismiss();
                }

                public void onAuthComplete(LiveStatus status,LiveConnectSession session, Object userState) {

                    if (status == LiveStatus.CONNECTED) {
                          mApp.setSession(session);
                          mApp.setConnectClient(new LiveConnectClient(session));
                          // The dialog is not dismissed in this branch; GetUserInfo dismisses it
                          // when the profile request completes or fails.
                          GetUserInfo();
                          SetLoginUI();
                    } else {
                        SetLogoutUI();
                        if(pd != null) pd.dismiss();
                    }
                }

            });
            
        } catch (Exception e) {
            // Every setup exception is swallowed here and logged only when AppConfig.Debuage is
            // on.
            if (AppConfig.Debuage) Log.e("RIVS", this.getLocalClassName() + " onCreate() : Ex=" +  e.getMessage());
        }
    }
    
    /**
     * Runs on every return to this screen, including after the flow started by oDropUtil.SetLogin,
     * so this is where a Dropbox login begun by a click is finished.
     */
    protected void onResume() {
        super.onResume();
        
        // The Live panel state comes from the saved e-mail alone, and an empty CLOUD_LOGIN means
        // logged out. SetLogoutUI also clears that value, so both states stay in step.
        if(Common.IsStringEmpty(PreferencesInfo.GetPreferences("CLOUD_LOGIN",  getApplicationContext()))){
            SetLogoutUI();    
        }else{
            SetLoginUI();
            
        }
        
        
        new Thread(new Runnable() {
            public void run() {
                
                try {
                    // SetContent must run before CheckIsLogin, the same order the Dropbox click
                    // branch uses.
                    oDropUtil = new DropboxUtil(CloudViewerMain.this);
                    
                    oDropUtil.SetContent();
                    Boolean bIsLogin = oDropUtil.CheckIsLogin();
                    
                    
                    // Views are only touched inside runOnUiThread, and the account text is fetched
                    // inside that runnable, so oDropUtil.GetUserInfo runs on the UI thread.
                    if(bIsLogin){
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try{
                                    txtMemberId1.setText(oDropUtil.GetUserInfo());
                                    SetDropboxLoginUI();
                                }catch(Exception ex){
                                    
                                }   
                            }
                        }); 
                            
                        // startActivity is called from this worker thread. Example: click Dropbox,
                        // log in, return; onResume sees bSanori true, opens the folder screen once
                        // and clears the flag.
                        if(bSanori){
                            Intent intent = new Intent(getApplicationContext(),DBScreenNameFolders.class);
                            startActivity(intent);
                            bSanori = false;
                        }

                    }else{
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try{
                                    SetDropboxLogoutUI();
                                }catch(Exception ex){
                                    
                                }   
                            }
                        }); 
                        
                    }
                        // Reached on both branches, so pd closes whether or not Dropbox is logged
                        // in; the catch closes it on failure too.
                        if(pd != null) {pd.dismiss();}
                } catch (Exception e) {
                    if(pd != null) {pd.dismiss();}
                }
            }
        }).start();
    }
    
    /**
     * HeadButton : Head의 Button 이벤트 정의
     */
    private void HeadButton() {
        try {
            ((Button) findViewById(R.id.btnBack)).setOnClickListener(click);
            
        } catch (Exception e) {
            if (AppConfig.Debuage)
                Log.e("RIVS", this.getLocalClassName() + " HeadButton() : Ex="
                      + e.getMessage());
        }
    }
    
    /**
     * PageInit : 이벤트 설정 및 언어별 안내 문구 표시
     */
    private void PageInit() {
        try {
            SetEvent();

            // The two extra notices are made visible only when Common.GetLanCode returns "1042";
            // for any other code they keep their layout visibility.
            if(Common.GetLanCode(this).equals("1042")){
                ((TextView) findViewById(R.id.txtView)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtView1)).setVisibility(View.VISIBLE);
            }
            
        } catch (Exception e) {
            if (AppConfig.Debuage) Log.e("RIVS", this.getLocalClassName() + " SetContent() : Ex=" +  e.getMessage());
        }
    }

    /**
     * SetEvent : 클라우드 버튼 이벤트 정의
     */
    private void SetEvent() {
        // Each panel, Live and Dropbox, has a clickable row plus separate login and logout
        // buttons, and all six share the one click listener, which dispatches on view id.
        try {
            ((LinearLayout) findViewById(R.id.llySkydrive)).setOnClickListener(click);
            ((Button) findViewById(R.id.btnLogin)).setOnClickListener(click);
            ((Button) findViewById(R.id.btnLogout)).setOnClickListener(click);
            
            ((LinearLayout) findViewById(R.id.llyDropbox)).setOnClickListener(click);
            ((Button) findViewById(R.id.btnLogin1)).setOnClickListener(click);
            ((Button) findViewById(R.id.btnLogout1)).setOnClickListener(click);
            
            txtMemberId1 = (TextView) findViewById(R.id.txtMemberId1);
            
        } catch (Exception e) {
            if (AppConfig.Debuage) Log.e("RIVS", this.getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
        }
    }
    
    /**
     * Single dispatcher for the header and both cloud panels; an exception from any branch is
     * caught and logged only in debug mode.
     */
    View.OnClickListener click = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.btnBack:
                        finish();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        break;
                    case R.id.llySkydrive:
                        // Opening the Live screen requires an app member ID in preferences, not a
                        // Live login; without one, the user confirms a dialog and is sent to
                        // MemberLogin.
                        if(!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, CloudViewerMain.this))){
                            startActivity(new Intent(CloudViewerMain.this, CloudViewer.class));
                        }else{
                            AlertDialog.Builder alert = new AlertDialog.Builder(CloudViewerMain.this);
                            alert.setTitle(getString(R.string.app_name));
                            alert.setMessage(getString(R.string.CommonCanUseLogin));
                            alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(CloudViewerMain.this, MemberLogin.class);
                                    startActivity(intent);
                                }
                            });
                        
                            alert.setIcon(R.drawable.icon);
                            alert.show();
                        }
                        break;
                    case R.id.btnLogin:
                        // The operation log call is put on its own thread so
                        // Common.InsertMemberOperationLog does not run on the UI thread; its
                        // result is not used.
                        new Thread(new Runnable() {
                            public void run() {
                                Common.InsertMemberOperationLog(CloudViewerMain.this, "LSMCSLI", "");
                            }
                        }).start();
                        Common.WD_ProgressBar_Cloud(CloudViewerMain.this, pd, false);
                        
                        Iterable<String> scopes = Arrays.asList(AppConfig.SCOPES);

                        // Passing this activity as listener routes the result to its own
                        // onAuthComplete and onAuthError.
                        mAuthClient.login(CloudViewerMain.this, scopes,CloudViewerMain.this);
                        break;
                    case R.id.btnLogout:
                        new Thread(new Runnable() {
                            public void run() {
                                Common.InsertMemberOperationLog(CloudViewerMain.this, "LSMCSLO", "");
                            }
                        }).start();
                        Common.WD_ProgressBar_Cloud(CloudViewerMain.this, pd, false);
                        
                        // On completion the shared session and client are cleared and SetLogoutUI
                        // wipes the saved e-mail, whatever status is reported.
                        mAuthClient.logout(new LiveAuthListener(){

                            public void onAuthError(LiveAuthException exception,Object userState) {
                                showToast(exception.getMessage());
                                if(pd != null) pd.dismiss();
                            }

                            public void onAuthComplete(LiveStatus status,LiveConnectSession session,Object userState){
                                  mApp.setSession(null);
                                  mApp.setConnectClient(null);
                                  SetLogoutUI();
                                  if(pd != null) pd.dismiss();
                            }

                        });          
                        break;
                    // The panel row and its login button share one branch. If Dropbox is already
                    // logged in, it opens the folder screen directly; otherwise it starts login
                    // and sets bSanori so onResume opens the screen afterwards.
                    case R.id.btnLogin1:
                    case R.id.llyDropbox:
                        // oDropUtil can still be null when this click comes before the onResume
                        // worker thread has created it.
                        if(oDropUtil == null){
                            oDropUtil = new DropboxUtil(CloudViewerMain.this);
                            oDropUtil.SetContent();
                        }
                        if(oDropUtil.CheckIsLogin()){
                            Intent intent = new Intent(getApplicationContext(),DBScreenNameFolders.class);
                            startActivity(intent);
                        }else{
                            bSanori = true;
                            oDropUtil.SetContent();
                            oDropUtil.SetLogin();
                        }
                        break;
                    // Only the Dropbox side is logged out here; the Live session is left as it is.
                    case R.id.btnLogout1:
                        SetDropboxLogoutUI();
                        break;
                }
            } catch (Exception e) {
                if (AppConfig.Debuage) Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex="+ e.getMessage());
            }
        }
    };
    
    /**
     * Shows the Live panel as signed in, using the e-mail saved in CLOUD_LOGIN. Right after a
     * login that value can still be empty until GetUserInfo's callback overwrites the label.
     */
    private void SetLoginUI(){
        try{
            ((LinearLayout) findViewById(R.id.llyLoginGroup)).setVisibility(View.VISIBLE);   
            ((TextView) findViewById(R.id.txtMemberId)).setText(PreferencesInfo.GetPreferences("CLOUD_LOGIN", getApplicationContext()));   
            ((Button) findViewById(R.id.btnLogin)).setVisibility(View.GONE);
            ((Button) findViewById(R.id.btnLogout)).setVisibility(View.VISIBLE);
        }catch(Exception ex){
            if (AppConfig.Debuage)
                Log.e("MA", this.getLocalClassName() + " HeadButton() : Ex="
                      + ex.getMessage());   
        }
        
    }
    
    /**
     * The saved CLOUD_LOGIN is cleared before any view change, so it is cleared even if a view
     * lookup then fails, and the next onResume also shows the logged-out state.
     */
    private void SetLogoutUI(){
        try{
            PreferencesInfo.SavePreferences("CLOUD_LOGIN", "", getApplicationContext());
            
            ((LinearLayout) findViewById(R.id.llyLoginGroup)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txtMemberId)).setText("Check Login...");
            ((Button) findViewById(R.id.btnLogin)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btnLogout)).setVisibility(View.GONE);
        }catch(Exception ex){
             if (AppConfig.Debuage)
                 Log.e("MA", this.getLocalClassName() + " HeadButton() : Ex="
                       + ex.getMessage());   
        }
    }
    
    /**
     * Only toggles visibility; the caller sets the account text before this runs.
     */
    private void SetDropboxLoginUI(){
        try{
            ((LinearLayout) findViewById(R.id.llyLoginGroup1)).setVisibility(View.VISIBLE);    
            ((Button) findViewById(R.id.btnLogin1)).setVisibility(View.GONE);
            ((Button) findViewById(R.id.btnLogout1)).setVisibility(View.VISIBLE);
        }catch(Exception ex){
            if (AppConfig.Debuage)
                Log.e("MA", this.getLocalClassName() + " HeadButton() : Ex="
                      + ex.getMessage());   
        }
    }
    
    
    /**
     * bIsLoggedIn is reset and oDropUtil.SetLogOut runs before any view change; when oDropUtil is
     * null that call throws and the catch skips every view update.
     */
    private void SetDropboxLogoutUI(){
        try{
            bIsLoggedIn = false;
            oDropUtil.SetLogOut();
            ((LinearLayout) findViewById(R.id.llyLoginGroup1)).setVisibility(View.GONE);
            txtMemberId1.setText("Check Login...");
            ((Button) findViewById(R.id.btnLogin1)).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btnLogout1)).setVisibility(View.GONE);
        }catch(Exception ex){
             if (AppConfig.Debuage)
                 Log.e("MA", this.getLocalClassName() + " HeadButton() : Ex="
                       + ex.getMessage());   
        }
    }

    /**
     * Requests the signed-in user's profile asynchronously through the shared connect client. The
     * preferred address under emails becomes both the label and the CLOUD_LOGIN value:
     * {"emails":{"preferred":"x"}} stores x. A missing emails object stores an empty string, which
     * onResume then treats as logged out.
     */
    private void GetUserInfo() {
        mApp.getConnectClient().getAsync("me", new LiveOperationListener() {

            public void onComplete(LiveOperation operation) {
                JSONObject result = operation.getResult();

                // The first and last name are read, but their values are discarded.
                result.optString("first_name");
                result.optString("last_name");

                JSONObject email_values = result.optJSONObject("emails");

                String l_email = "";

                if (email_values != null) {
                    l_email = email_values.optString("preferred");
                }

                ((TextView) findViewById(R.id.txtMemberId)).setText(l_email);
                PreferencesInfo.SavePreferences("CLOUD_LOGIN", l_email, getApplicationContext());
                
                if(pd != null) pd.dismiss();
                
            }

            // On failure only the dialog is closed; the label and the saved preference keep their
            // previous values.
            public void onError(LiveOperationException exception,LiveOperation operation) {
                if(pd != null) pd.dismiss();
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Callback for the interactive login. Unlike the initialize listener, it also sets the client
     * field and dismisses pd at once, so the dialog can close before the profile request finishes.
     */
    public void onAuthComplete(LiveStatus status, LiveConnectSession session,Object userState) {
        if (status == LiveStatus.CONNECTED) {
        mApp.setSession(session);
        mApp.setConnectClient(new LiveConnectClient(session));
        client = mApp.getConnectClient();
        GetUserInfo();
        SetLoginUI();
        if(pd != null) pd.dismiss();
    } else {
        client = null;
        mApp.setSession(null);
        mApp.setConnectClient(null);
        SetLogoutUI();
        if(pd != null) pd.dismiss();
    }
    }

    /**
     * Unlike the initialize listener, this shows no message and does not reset the Live panel on
     * error.
     */
    public void onAuthError(LiveAuthException arg0, Object arg1) {
         if(pd != null) pd.dismiss();
    }
    
    
    /**
     * Returns true only when the response is JSON whose Table array has a first row with PremiumYN
     * equal to "Y". Every exception, from the network or from parsing, leaves the result false.
     */
    private boolean CheckPremiumUserJSonData(String memberId) {
        boolean bFlag = false; 
        JSONObject jo = null;
        StringBuilder sbQuery = null;
        JSONArray jArr = null;
        
        try {
            // 프리미엄 회원 여부 조회
            sbQuery = new StringBuilder();
            
            // The query names the method and passes the member ID as PV; the StringBuilder only
            // carries memberId into the format call.
            String strUrl = AppConfig.srtDomain[1];
            String strQuery = String.format("MT=%s&PV=%s",
                                    "CheckPremiumUser", 
                                    sbQuery.append(memberId));
            String strJson = "";
            int nCnt = 0;
            
            // After the first call, the loop retries while the reply stays empty. With WHILE_COUNT
            // 3, nCnt runs from 1 to 4, so there are five calls in all, and then the error dialog
            // is shown and the loop stops.
            strJson = Common.SendHtmlPage(strUrl, strQuery, true);
            
            while (Common.IsStringEmpty(strJson)) {
                strJson = Common.SendHtmlPage(strUrl, strQuery, true);
    
                nCnt++;
                if (Common.IsStringEmpty(strJson)) {
                    if (nCnt <= AppConfig.WHILE_COUNT) continue;
    
                    // Any exception while building or showing this dialog goes to the outer catch,
                    // so the method still returns false.
                    AlertDialog.Builder alert = new AlertDialog.Builder(getApplicationContext());
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.InfoConnectionError));
                    alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();
                    break;
                }
            }
            if (!Common.IsStringEmpty(strJson)) {
                // Object Parsing
                jo = new JSONObject(strJson);
                // Array Parsing
                jArr = new JSONArray(jo.getString("Table"));
                // Only the first row of the Table array is checked; any further rows are ignored.
                String PremiumYN = jArr.getJSONObject(0).getString("PremiumYN").toString();

                if (PremiumYN.equals("Y")) bFlag = true;
            }
        } catch (Exception e) {
        } finally {
            jo = null;
            sbQuery = null;
            jArr = null;
        }
        return bFlag;
    }
    
 // add the adMob
    private void SetBanner() {
        try {
            // Removes any existing children of llyBanner before adding a new banner and requesting
            // an ad; this needs the UI thread, which is why onCreate posts it with runOnUiThread.
            llyBanner = (LinearLayout) findViewById(R.id.llyBanner);
            adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
            llyBanner.removeAllViews();
            llyBanner.addView(adView);
            adView.loadAd(new AdRequest());
            // The listener is attached after loadAd and every callback is empty, so ad load
            // results do not change the screen.
            adView.setAdListener(new AdListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    // Intentionally blank.
                }

                @Override
                public void onPresentScreen(Ad ad) {
                    // Intentionally blank.
                }

                @Override
                public void onLeaveApplication(Ad ad) {
                    // Intentionally blank.
                }

                @Override
                public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
                    // Intentionally blank.
                }

                @Override
                public void onDismissScreen(Ad ad) {
                    // Intentionally blank.
                }
            });

        } catch (Exception e) {
            if (AppConfig.Debuage)
                Log.e("RIVS", this.getLocalClassName() + " onCreate() : Ex="
                      + e.getMessage());
        }
    }
   
    @Override
    protected void onDestroy() {
        // adView stays null when the member is premium or the banner was never built, and destroy
        // is skipped in that case.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide animation as the header's back button.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
