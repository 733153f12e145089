package com.norvilor.gaws.screen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.p2p.P2PClient;
import com.norvilor.gaws.utils.PreferencesInfo;
import java.io.File;
import java.io.FileInputStream;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenDetailView_new extends Activity {
    private static String WatchdoingPath = Environment.getExternalStorageDirectory() + "/Watchdoing/";

    Dialog audioAlertDialog;
    Dialog textAlertDialog;
    Dialog reportDialog;
    private String strAgentScreenId;

    String screenType;
    private String audioFileName = "AlertAudio.wav";
    MediaPlayer player;
    private Button btnPlay;
    Chronometer chronometerTimer;
    boolean mIsRecording = false;
    private AnimationDrawable aniRecording;
    private ImageView ivRecording;
    String audioFilePath = "";
    P2PClient objP2PClient;

    /**
     * Builds the audio alert dialog. The flow is Record, then Stop (by tap or at 11 seconds), then
     * Play or Send. mIsRecording and audioFilePath are shared by all buttons. Any exception while
     * building is swallowed and the dialog is not shown.
     */
    private void OpenAudioAlertDialog() {
        try {
            audioAlertDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            final View innerView = getLayoutInflater().inflate(R.layout.menu_screendetail_audio_dialog, null);
            audioAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Black at alpha 50 of 255 is about 20% opacity (50 / 255 ≈ 0.196), so the screen
            // behind the dialog stays visible.
            ColorDrawable d = new ColorDrawable(0x000000);
            d.setAlpha(50);
            audioAlertDialog.getWindow().setBackgroundDrawable(d);
            audioAlertDialog.setContentView(innerView);
            // With cancel disabled, Back and outside touches do nothing. The dialog can only be
            // left through Send or the cancel button, and both stop recording and reset the state.
            audioAlertDialog.setCancelable(false);
            final Button btnAudioAlertCancel = (Button) innerView.findViewById(R.id.btnAudioAlertCancel);
            final Button btnRecord = (Button) innerView.findViewById(R.id.btnRecord);
            final Button btnStop = (Button) innerView.findViewById(R.id.btnStop);
            final Button btnPlay = (Button) innerView.findViewById(R.id.btnPlay);
            final Button btnPause = (Button) innerView.findViewById(R.id.btnPause);
            final Button btnRerecord = (Button) innerView.findViewById(R.id.btnRerecord);
            final Button btnSend = (Button) innerView.findViewById(R.id.btnSend);
            // These locals hide the fields btnPlay and chronometerTimer. Every listener below uses
            // the views from this dialog's layout.
            final Chronometer chronometerTimer = (Chronometer) innerView.findViewById(R.id.chronometerTimer);
            btnRecord.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Repeated taps while recording are ignored, so StartRecord is not called
                    // twice for one take.
                    if (mIsRecording == false) {
                        // Resetting the base makes the display count from 0:00 for each new take.
                        chronometerTimer.setBase(SystemClock.elapsedRealtime());
                        chronometerTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                            // Fires on every tick. Matching both "0:11" and "00:11" covers either
                            // text format, so a take stops by itself at 11 seconds even if Stop is
                            // never tapped.
                            @Override
                            public void onChronometerTick(Chronometer ch) {
                                // 11초가 되면 녹음을 자동으로 멈춘다.
                                if ("0:11".equals(ch.getText()) || "00:11".equals(ch.getText())) {
                                    chronometerTimer.stop(); // 정지
                                    // Reset by hand after stopping. Otherwise the display would
                                    // keep showing the stopped time.
                                    chronometerTimer.setText("0:00");
                                    StopRecord();
                                    mIsRecording = false;
                                    SetAudioButtonStatus(innerView, "Play");
                                }
                            }
                        });
                        chronometerTimer.start(); // 스타트
                        // The path is set before StartRecord is called. From here on, a non-empty
                        // path is what marks that a recording exists. Every take uses the same
                        // path.
                        audioFilePath = WatchdoingPath + audioFileName;
                        StartRecord();
                        mIsRecording = true;
                        SetAudioButtonStatus(innerView, "Stop");
                    }
                }
            });

            btnStop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    chronometerTimer.stop(); // 정지
                    chronometerTimer.setText("0:00");
                    StopRecord();
                    mIsRecording = false;
                    SetAudioButtonStatus(innerView, "Play");
                }
            });

            btnPlay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // An empty path means nothing has been recorded since the last Rerecord,
                    // Cancel or Send. Playback during recording is also refused.
                    if (audioFilePath.length() == 0 || mIsRecording == true) {
                        ShowRecycleToast(getString(R.string.vTherecordingfirst), 0);
                    } else {
                        try {
                            // A new player is created on each tap. The completion listener
                            // releases it, so the field refers to a released player once playback
                            // ends.
                            player = new MediaPlayer();
                            player.reset();
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            File file = new File(audioFilePath);
                            // The player reads through this stream's file descriptor instead of
                            // being given the path.
                            FileInputStream fis = new FileInputStream(file);
                            player.setDataSource(fis.getFD());
                            player.setLooping(false);
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    player.start();
                                }
                            });
                            player.prepare();
                        } catch (Exception e) {
                            ShowRecycleToast("error : " + e.getMessage(), 0);
                        }
                    }
                }
            });

            btnSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (audioFilePath.length() == 0 || mIsRecording == true) {
                        ShowRecycleToast(getString(R.string.vTherecordingfirst), 0);
                    } else {
                        // 녹음파일 전송
                        String serverUrl = UploadAudioFile(audioFilePath);
                        // The alert is sent only when the upload returns a non-empty URL. On an
                        // empty URL nothing is sent and no message is shown, but the dialog still
                        // closes below.
                        if (Common.IsStringEmpty(serverUrl) == false) {
                            // Fields are joined by "|`|", for example "SendAlert|`|Audio|`|"
                            // followed by the returned URL.
                            objP2PClient.SendMessage(strAgentScreenId, "SendAlert|`|Audio|`|" + serverUrl);
                            Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vVoicehasbeensent), Toast.LENGTH_LONG);
                        }

                        try {
                            player = new MediaPlayer();
                            player.reset();
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            player.setDataSource(audioFilePath);
                            player.setLooping(false);
                            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    player.start();
                                }
                            });
                            player.prepare();
                        } catch (Exception e) {
                            ShowRecycleToast("error : " + e.getMessage(), 0);
                        }

                        // Clearing the path marks that no recording exists, so Play and Send
                        // refuse until a new take is made.
                        audioFilePath = "";
                        chronometerTimer.stop(); // 정지
                        chronometerTimer.setText("0:00");
                        StopRecord();
                        mIsRecording = false;
                        audioAlertDialog.dismiss();
                    }
                }
            });

            btnRerecord.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // StopRecord is called only if a take was started since the last reset.
                    if (Common.IsStringEmpty(audioFilePath) == false) StopRecord();
                    audioFilePath = "";
                    chronometerTimer.stop(); // 정지
                    chronometerTimer.setText("0:00");
                    mIsRecording = false;
                    SetAudioButtonStatus(innerView, "Record");
                }
            });

            btnAudioAlertCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Common.IsStringEmpty(audioFilePath) == false) StopRecord();
                    audioFilePath = "";
                    chronometerTimer.stop(); // 정지
                    chronometerTimer.setText("0:00");
                    mIsRecording = false;
                    SetAudioButtonStatus(innerView, "Record");
                    audioAlertDialog.dismiss();
                }
            });

            audioAlertDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows exactly one of Record, Stop, Play and Pause. Any other strType leaves visibility
     * unchanged. Rerecord, Send and the cancel button are never touched here.
     */
    private void SetAudioButtonStatus(View v, String strType) {
        try {
            if (strType.equals("Record")) {
                ((Button) v.findViewById(R.id.btnRecord)).setVisibility(View.VISIBLE);
                ((Button) v.findViewById(R.id.btnStop)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnPlay)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnPause)).setVisibility(View.GONE);
            } else if (strType.equals("Stop")) {
                ((Button) v.findViewById(R.id.btnRecord)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnStop)).setVisibility(View.VISIBLE);
                ((Button) v.findViewById(R.id.btnPlay)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnPause)).setVisibility(View.GONE);
            } else if (strType.equals("Play")) {
                ((Button) v.findViewById(R.id.btnRecord)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnStop)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnPlay)).setVisibility(View.VISIBLE);
                ((Button) v.findViewById(R.id.btnPause)).setVisibility(View.GONE);
            } else if (strType.equals("Pause")) {
                ((Button) v.findViewById(R.id.btnRecord)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnStop)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnPlay)).setVisibility(View.GONE);
                ((Button) v.findViewById(R.id.btnPause)).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    private void OpenTextAlertDialog() {
        try {
            // Unlike the audio dialog, this one uses the default theme and stays cancelable.
            textAlertDialog = new Dialog(this);
            final View innerView = getLayoutInflater().inflate(R.layout.menu_screendetail_text_dialog, null);
            textAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable d = new ColorDrawable(0x000000);
            d.setAlpha(50);
            textAlertDialog.getWindow().setBackgroundDrawable(d);
            textAlertDialog.setContentView(innerView);
            ImageView ivTextAlertclose = (ImageView) innerView.findViewById(R.id.ivTextAlertclose);
            final TextView txtSend = (TextView) innerView.findViewById(R.id.txtSend);
            final EditText etxtContents = (EditText) innerView.findViewById(R.id.etxtContents);
            ivTextAlertclose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    textAlertDialog.dismiss();
                }
            });

            txtSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String contents = etxtContents.getText().toString();
                    // Empty text is rejected with a toast and the dialog stays open.
                    if (Common.IsStringEmpty(contents) == true) {
                        Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vPleaseenterthetexttosend), Toast.LENGTH_SHORT);
                    } else {
                        // The typed text is appended unchanged after the "SendAlert|`|Text|`|"
                        // prefix.
                        objP2PClient.SendMessage(strAgentScreenId, "SendAlert|`|Text|`|" + contents);
                        Common.ShowToast(ScreenDetailView_new.this, getString(R.string.vTexthasbeensent), Toast.LENGTH_SHORT);
                        textAlertDialog.dismiss();
                    }
                }
            });

            etxtContents.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The Send color changes on first focus and is never set back.
                        txtSend.setTextColor(0xFFFFFFFF);
                    }
                }
            });
            textAlertDialog.show();
        } catch (Exception ex) {
        }
    }

    private void OpenReportDialog() {
        try {
            reportDialog = new Dialog(this);
            final View innerView = getLayoutInflater().inflate(R.layout.menu_screendetail_report_dialog, null);
            reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable d = new ColorDrawable(0x000000);
            d.setAlpha(50);
            reportDialog.getWindow().setBackgroundDrawable(d);
            reportDialog.setContentView(innerView);
            ImageView ivTextAlertclose = (ImageView) innerView.findViewById(R.id.ivReportclose);
            final TextView txtSend = (TextView) innerView.findViewById(R.id.txtSend);
            final EditText etxtContents = (EditText) innerView.findViewById(R.id.etxtContents);
            ivTextAlertclose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reportDialog.dismiss();
                }
            });

            txtSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String contents = etxtContents.getText().toString();
                    JSONObject jsonObject;
                    String strFlag;
                    // With empty text the tap does nothing and the dialog stays open.
                    if (Common.IsStringEmpty(contents) == false) {
                        try {
                            jsonObject = InsertReportJSonData(contents);
                            strFlag = jsonObject.getString("ErrorYN");
                            jsonObject.getString("ErrorMessage");
                            // The toast appears only when ErrorYN is "N". On a JSONException the
                            // trace is printed and the dialog still closes.
                            if (strFlag.equals("N")) {
                                ShowRecycleToast(getString(R.string.Reporthasbeenprocessed), 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        reportDialog.dismiss();
                    }
                }
            });

            etxtContents.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // White when there is text, grey when empty. The Send tap checks for emptiness
                    // on its own.
                    if (s.length() > 0) {
                        txtSend.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        txtSend.setTextColor(Color.parseColor("#cecbc6"));
                    }
                }
            });
            reportDialog.show();
        } catch (Exception ex) {
        }
    }

    private void PageInit() {
        try {
            // On first run the viewer unique info preference is empty, so it is created once
            // before the screen info is loaded.
            if (Common.IsStringEmpty(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", ScreenDetailView_new.this)) == true) {
                // 처음이면 뷰어 고유 정보를 만든다.
                SetViewerUniqueInfo();
            }

            GetScreenInfo();
            screenType.equals("M");
        } catch (Exception ex) {
            // Errors are logged only when AppConfig.Debuage is on; otherwise they pass silently.
            if (AppConfig.Debuage) Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + ex.getMessage());
        }
    }

    private void SetRecordingAni() {
        try {
            // The cast below requires this resource to yield an AnimationDrawable. Any failure is
            // swallowed and no animation runs.
            ivRecording.setBackgroundResource(R.anim.detail_recording_ani);
            aniRecording = (AnimationDrawable) ivRecording.getBackground();
            aniRecording.start();
        } catch (Exception e) {
        }
    }

}
