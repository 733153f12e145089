package com.norvilor.gaws.screen;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.norvilor.gaws.p2p.P2PClient;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenDetailView_new extends Activity{
	/**
	 * Built once when the class loads, from the external storage root. The trailing slash lets a
	 * file name be appended directly.
	 */
	private static String WatchdoingPath = Environment.getExternalStorageDirectory() + "/Watchdoing/";
	
	String CurrentScreenName;
	String screenPassword;
	String screenTitle;
	String screenType;
	/**
	 * Stays null until assigned, so any read before then needs a null check.
	 */
	String[] arrScreen = null;
	
	Dialog reportDialog;
	Dialog loginDialog;
	Dialog closeDialog;
	Dialog audioAlertDialog;
	Dialog messageAlertDialog;
	Dialog textAlertDialog;
	
	private ProgressDialog pd;

	String agentPlatform;
	private String strAgentKey;
	private String strAgentScreenId;
	String ledYN;
	String motionYN;
	String strPath = "";
	
	MediaPlayer player;
	Handler mHandler;
	
	boolean bStopTask = false;
	boolean bCheckTask = false;
	boolean bRelay2 = false;
	
	private Timer StatusTimer;
	private Timer timer;
	private TimerTask StatusTimerJob;
	private TimerTask P2PTimerJob;
	private TimerTask Relay2TimerJob;
	
	Button btnRotation;
	private Button btnPlay;
	ImageView btnMotion;
	ImageView btnCapture;
	ImageView btnLED;
	ImageView btnAlert;
	ImageView btnCam;
	ImageView btnChat;
	ImageView btnClose;
	ImageView btnFavorite;
	ImageView btnInfo;
	ImageView btnMore;
	ImageView btnRemocon;
	ImageView btnReport;
	ImageView btnShare;

	ImageView ivAirDown;
	ImageView ivAirPower;
	ImageView ivAirUp;
	ImageView ivHq;
	ImageView ivTvDown;
	ImageView ivTvPower;
	ImageView ivTvUp;

	Chronometer chronometerTimer;
	TextView txtChatCount;
	TextView txtLiveTime;
	TextView txtLiveTime1;
	
	private AnimationDrawable aniRecording;
	Animation ani_Highlight;
	
	String monitoringMode = "D";
	
	String agentVersion = "";
	String lastestAgentVersion = "";

	String ownerId = "";
	String publicFlag = "";

	String lookeyId = "";
	String lookeyName = "";

	/**
	 * Yes/no state is kept as "Y"/"N" strings rather than booleans; compare against those
	 * literals.
	 */
	String bookmarkYN = "N";
	String recommandYN = "N";
	
	private LinearLayout llyMiddle;
	private LinearLayout llyBottom;
	LinearLayout llyRoot;
	private LinearLayout llyhold;
	LinearLayout llyblind;
	LinearLayout llyChatCount;
	private LinearLayout llyRemocon;
	private RelativeLayout rlyHoldMode;
	private RelativeLayout rlyFullMode;
	RelativeLayout rlyFunctionGroup;

	String resolution = "";
	private LinearLayout llyDetailInfo;

	String camYN = "Y";

	int nP2PFailCnt = 0;
	int nP2PJobFailCnt = 0;
	/**
	 * Starts true and both failure counters start at 0, so the view begins assuming a live P2P
	 * link.
	 */
	boolean bIsP2PConnect = true;
	
	String strTimeZone = "";
	
	private Toast mToast = null;
	
	String strErrorMsg = "";
	String Relay2Url = "";
	private ImageView ivRecording;

	boolean bRecordAniFirst = false;
	/**
	 * Defaults to "P2P", matching the optimistic P2P flag above.
	 */
	String ConnectType = "P2P";
	
	String ThumbnailUrl = "";
	/**
	 * A bare file name; audioFilePath stays empty until a full path is built.
	 */
	private String audioFileName = "AlertAudio.wav";
	private ExtAudioRecorder audioInstance;
	boolean mIsRecording = false;
	String audioFilePath = "";
	P2PClient objP2PClient;

	TouchImageView mainView;
	Bitmap bitmap;
	Bitmap bmp = null;
	Matrix sanoriMatrix;
	private boolean sanoriFlag = false;

	String publicCreateDate = "";
	String publicImageOption = "";

	private boolean isFullScreen = true;
	int fadeDuration = 200;
	/**
	 * autoFadeoutDuration is 100 times fadeDuration: 20000 versus 200.
	 */
	int autoFadeoutDuration = 20000;
	/**
	 * Both angles start at 0, so the view begins unrotated.
	 */
	int fromDegree = 0;
	int toDegree = 0;
}
