package com.norvilor.gaws.screen;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.p2p.P2PClient;
import com.norvilor.gaws.utils.PreferencesInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows one agent's screen in detail, with function buttons and alert dialogs. The
 * screen is picked by the "agentScreenId" and "agentKey" intent extras.
 */
@SuppressWarnings("ALL")
public class ScreenDetailView_new extends Activity {

    // Visible UI elements.
    TouchImageView mainView;
    LinearLayout llyChatCount;
    LinearLayout llyblind;
    RelativeLayout rlyFunctionGroup;
    ImageView btnRemocon;
    ImageView btnInfo;
    ImageView btnChat;
    ImageView btnShare;
    ImageView btnCapture;
    ImageView btnCam;
    ImageView btnLED;
    ImageView btnFavorite;
    ImageView btnReport;
    ImageView btnMotion;
    ImageView btnMore;
    Button btnRotation;
    private Button btnPlay;
    ImageView ivHq;
    ImageView btnClose;
    ImageView ivAirPower;
    ImageView ivAirUp;
    ImageView ivAirDown;
    ImageView ivTvPower;
    ImageView ivTvUp;
    ImageView ivTvDown;
    private ImageView ivRecording;
    TextView txtLiveTime, txtLiveTime1;
    private ProgressDialog pd;                              // A Progress bar.


    ImageView btnAlert;            // Alert Button
    Dialog messageAlertDialog;
    TextView txtChatCount;

    String agentPlatform;           // The platform of current showing screen.

    String Relay2Url = "";   // A url for relay2 server.
    String imageTime = "";

    P2PClient objP2PClient;
    String contentsOption = "";
    String resolutionOption = "";
    int nImageFailCount = 0;
    int nBlindLimitCount = 2;
    String transferType = "UD";
    String affiliatesKey = "WD";
    String interval = "1000";
    String info_etcInfo = "";
    String info_delimeter = " / ";
    String info_categoryInfo = "";
    String info_excuteTime = "";
    String info_detailScreenType = "PC screen";
    String info_screenViewerCount = "";
    String info_connetioncount = "";

    String screenPassword;
    List<String> pushKeyList = null;

    private String strAgentScreenId;                    // The screenId of current view screen.
    private String strAgentKey;                         // The agentkey of current view screen.


    /**
     * Order matters here. SetContentView() assigns mainView before its listener is set below.
     * PageInit() starts only after the layout and listeners are in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Display a progressbar before loading image.
            pd = new ProgressDialog(this, R.style.NewLoading);
            Common.WD_ProgressBar(getApplicationContext(), pd, false);

            // The layout must be set before SetContentView() looks up views, or every findViewById
            // returns null.
            setContentView(R.layout.screen_detail_view_new);
            Common.SetActivityData(this);

            // Setting the main content view.
            SetContentView();

            //setting the mainview, main layout to process the changing mode function.
            mainView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ChangeMode();
                }
            });

            // Taps on the surrounding layout toggle the mode too, not only taps on the image.
            RelativeLayout rlyMain = (RelativeLayout) findViewById(R.id.rlyMain);
            rlyMain.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ChangeMode();
                }
            });
            // Keeps the display awake while the image view is attached and visible.
            mainView.setKeepScreenOn(true);


            // Starting the PageInit thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PageInit();
                    } catch (OutOfMemoryError o) {
                        /* Do nothing here, When memory is not enough anymore. */
                    } catch (Exception e) { }
                }
            });
            thread.start();
        } catch (NullPointerException n) {
            /* Do nothing. */
        } catch (OutOfMemoryError o) {
            /* Do nothing here, When memory is not enough anymore. */
        } catch (Exception e) {
            try {
                throw e;
            } catch (Exception sub_e) { sub_e.printStackTrace(); }
        }
    }

    /**
     * @name - SetContentView()
     * @description - Setting layout element and add a click event listener to layout elements.
     * @ref - onCreate method.
     */
    private void SetContentView()
    {
        try
        {
            pushKeyList = new ArrayList<String>();
            mainView = (TouchImageView)findViewById(R.id.mainImage);
            ivRecording = (ImageView) findViewById(R.id.ivRecording);
            txtLiveTime = (TextView) findViewById(R.id.txtLiveTime);
            txtLiveTime1 = (TextView) findViewById(R.id.txtLiveTime1);

            Intent intent = getIntent();
            // getStringExtra returns null when the extra is absent, so both ids may be null.
            strAgentScreenId = intent.getStringExtra("agentScreenId");
            strAgentKey = intent.getStringExtra("agentKey");

            // Visible UI elements.
            Button btnPlay = (Button) findViewById(R.id.btnPlay);
            btnPlay.setOnClickListener(click);
            Button btnChatEnter = (Button) findViewById(R.id.btnChatEnter);
            btnChatEnter.setOnClickListener(click);
            ImageView btnLike = (ImageView) findViewById(R.id.llyLike);
            btnLike.setOnClickListener(click);

            //Get server info
            String ServerHost = getIntent().getStringExtra("ServerHost");
            String ServerPort = getIntent().getStringExtra("ServerPort");
            Relay2Url = getIntent().getStringExtra("Relay2Url");

            // These are static AppConfig fields, so this host and port apply app-wide, not just to
            // this activity.
            AppConfig.ServerHost = ServerHost;
            AppConfig.ServerPort = Common.ToParseInt(ServerPort);

            screenPassword = getIntent().getStringExtra("ScreenPassword");

            txtChatCount = (TextView) findViewById(R.id.txtChatCount);
            llyChatCount = (LinearLayout) findViewById(R.id.llyChatCount);
            rlyFunctionGroup = (RelativeLayout) findViewById(R.id.rlyFunctionGroup);

            llyblind = (LinearLayout) findViewById(R.id.llyblind);

            btnInfo = (ImageView) findViewById(R.id.btnInfo);
            btnRemocon = (ImageView) findViewById(R.id.btnRemocon);
            btnChat = (ImageView) findViewById(R.id.btnChat);
            btnShare = (ImageView) findViewById(R.id.btnShare);
            btnCapture = (ImageView) findViewById(R.id.btnCapture);
            btnCam = (ImageView) findViewById(R.id.btnCam);
            btnLED = (ImageView) findViewById(R.id.btnLED);
            btnFavorite = (ImageView) findViewById(R.id.btnFavorite);
            btnReport = (ImageView) findViewById(R.id.btnReport);
            btnMore = (ImageView) findViewById(R.id.btnMore);
            btnRotation = (Button) findViewById(R.id.btnRotation);
            ivHq = (ImageView) findViewById(R.id.ivHq);
            btnMotion = (ImageView) findViewById(R.id.btnMotion);
            btnClose = (ImageView) findViewById(R.id.btnClose);
            ivAirPower = (ImageView) findViewById(R.id.ivAirPower);
            ivAirUp = (ImageView) findViewById(R.id.ivAirUp);
            ivAirDown = (ImageView) findViewById(R.id.ivAirDown);
            ivTvPower = (ImageView) findViewById(R.id.ivTvPower);
            ivTvUp = (ImageView) findViewById(R.id.ivTvUp);
            ivTvDown = (ImageView) findViewById(R.id.ivTvDown);

            // Every button below shares the single click listener, which must tell them apart by
            // view.
            rlyFunctionGroup.setOnClickListener(click);
            btnInfo.setOnClickListener(click);
            btnRemocon.setOnClickListener(click);
            btnChat.setOnClickListener(click);
            btnShare.setOnClickListener(click);
            btnCapture.setOnClickListener(click);
            btnCam.setOnClickListener(click);
            btnLED.setOnClickListener(click);
            btnFavorite.setOnClickListener(click);
            btnReport.setOnClickListener(click);
            ivHq.setOnClickListener(click);
            btnMotion.setOnClickListener(click);
            btnMore.setOnClickListener(click);
            btnRotation.setOnClickListener(click);

            btnClose.setOnClickListener(click);

            ivAirPower.setOnClickListener(click);
            ivAirUp.setOnClickListener(click);
            ivAirDown.setOnClickListener(click);

            ivTvPower.setOnClickListener(click);
            ivTvUp.setOnClickListener(click);
            ivTvDown.setOnClickListener(click);

            //**********alert button
            btnAlert = (ImageView) findViewById(R.id.btnAlert);
            btnAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Log the alert button user operation. ("LSDMS")
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDMS", "");
                        }
                    });
                    thread.start();

                    // agentPlatform must be set before the button is tapped. "MA" goes straight to
                    // the audio alert; any other platform gets the choice dialog.
                    if(agentPlatform.equals("MA"))
                        OpenAudioAlertDialog();
                    else
                        SetMessageAlertDialog();
                }
            });
        } catch (Exception e) {  }
    }


    /**
     * @name - SetMessageAlertDialog()
     * @description - Create a dialog for 'Notice messages', 'Text alert' and 'Audio alert'
     * @ref - SetContentView() method.
     */
    private void SetMessageAlertDialog() {
        try {
            // A new dialog is built on every call, and the field then refers to the newest one.
            messageAlertDialog = new Dialog(this);

            // Get layout view.
            View innerView = getLayoutInflater().inflate(R.layout.menu_screendetail_messagealert_dialog, null);
            // requestWindowFeature must come before setContentView, or Android throws when content
            // is already set.
            messageAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Transparent window background so only the inflated layout is drawn.
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            d.setAlpha(50);
            messageAlertDialog.getWindow().setBackgroundDrawable(d);
            messageAlertDialog.setContentView(innerView);
            ImageView ivMessageAlertclose = (ImageView) innerView.findViewById(R.id.ivMessageAlertclose);
            LinearLayout llyGeneralAlert = (LinearLayout) innerView.findViewById(R.id.llyGeneralAlert);
            LinearLayout llyAudioAlert = (LinearLayout) innerView.findViewById(R.id.llyAudioAlert);
            LinearLayout llyTextAlert = (LinearLayout) innerView.findViewById(R.id.llyTextAlert);

            // Setting the 'Notices messages' button click event.
            llyGeneralAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Log the 'Notice messages' user operation. ("LSDMSA")
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Common.InsertMemberOperationLog(ScreenDetailView_new.this, "LSDMSA", "");
                            }
                        });
                        thread.start();

                        // The message is "SendAlert", the "|`|" delimiter, then this viewer's
                        // stored unique info. If SendMessage throws, the confirmation toast is
                        // skipped.
                        objP2PClient.SendMessage(strAgentScreenId, "SendAlert|`|" + PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this));
                        Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vWarningmessagetransfercomplete), Toast.LENGTH_SHORT);
                    } catch (Exception subEx) { }
                    // Kept outside the try so the dialog closes whether or not the send succeeded.
                    messageAlertDialog.dismiss();
                }
            });

            // Setting the 'Audio alert' button click event.
            llyAudioAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // The audio alert dialog opens first, then this choice dialog is
                        // dismissed.
                        OpenAudioAlertDialog();
                    } catch (Exception subEx) { }
                    // Runs even if opening the audio alert failed, so this dialog never stays
                    // open.
                    messageAlertDialog.dismiss();
                }
            });

            // Setting the 'Text alert' button click event.
            llyTextAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        OpenTextAlertDialog();
                    } catch (Exception subEx) { }
                    // Runs even if opening the text alert failed.
                    messageAlertDialog.dismiss();
                }
            });

            // Setting the 'Close dialog' button click event.
            ivMessageAlertclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageAlertDialog.dismiss();
                }
            });

            // Shown only after all listeners are attached. If any step above throws, the dialog is
            // never shown.
            messageAlertDialog.show();
        } catch (Exception e) {  }
    }
}
