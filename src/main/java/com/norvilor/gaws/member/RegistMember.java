/*
 * Collects an email-style member id, a password with its confirmation and three required toggles,
 * then sends them to the server to create an account. Field listeners recolour each input on focus
 * changes and call CheckValidation on every edit or toggle; that call only recolours the register
 * button. The real gate is ValidateField, run when the button is pressed. A passing form shows a
 * progress dialog, sends the request on a worker thread through RegistMemberInfo, and handles the
 * JSON reply back on the UI thread, opening GuideAuthMail with the member id on success.
 */
package com.norvilor.gaws.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.setting.TermsofService;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistMember extends Activity {

    /**
     * Created fresh for each register attempt and dismissed once the reply has been handled.
     */
    private ProgressDialog pd;
    Intent intent;
    /**
     * Written by the worker thread and read by the runnable it posts to the UI thread. It is null
     * when no reply arrived or the reply was not valid JSON; getString then throws, and the
     * finally block still dismisses the dialog.
     */
    JSONObject jsonObject = null;
    EditText etxtMemberId;
    EditText etxtPwd;
    EditText etxtPwdConfirm;

    /**
     * These hold the SucessYN, ErrorYN and ErrorMessage values of the latest reply.
     */
    String strFlag = "";
    String strErrorMsg = "";
    String strErrorFlag = "";

    // Event - onClick
    View.OnClickListener click = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    // header button
                    case R.id.btnBack: {
                        // Back from this screen opens MemberLogin before finishing, matching
                        // onBackPressed.
                        Intent intent = new Intent(RegistMember.this, MemberLogin.class);
                        startActivity(intent);
                        finish();
                        break;
                    }

                    case R.id.btnMenu:
                        new Thread(new Runnable() {
                            public void run() {
                                Common.InsertMemberOperationLog(RegistMember.this, "LSMU", "");
                            }
                        }).start();
                        break;

                    // content button
                    case R.id.btnCancel:
                        finish();
                        break;

                    case R.id.btnRegist:
                        // All checks run again at press time, because CheckValidation changes only
                        // the button's text colour and never disables it.
                        if (ValidateField()) {
                            pd = new ProgressDialog(RegistMember.this, R.style.NewLoading);
                            Common.WD_ProgressBar(RegistMember.this, pd, false);
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // RegistMemberInfo sends the request and may retry, so it
                                        // runs on this worker thread. Its result is handled
                                        // through runOnUiThread because the handling starts
                                        // activities and shows toasts.
                                        jsonObject = RegistMemberInfo();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    strFlag = jsonObject.getString("SucessYN");
                                                    strErrorFlag = jsonObject.getString("ErrorYN");
                                                    strErrorMsg = jsonObject.getString("ErrorMessage");

                                                    // Success needs both SucessYN "Y" and ErrorYN "N",
                                                    // and the entered id goes to GuideAuthMail as the
                                                    // "memberId" extra. Otherwise the screen stays open,
                                                    // and the server's message is shown only when
                                                    // ErrorYN is "Y".
                                                    if (strFlag.equals("Y") && strErrorFlag.equals("N")) {
                                                        intent = new Intent(RegistMember.this, GuideAuthMail.class)
                                                                .putExtra("memberId", etxtMemberId.getText().toString());
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        if (strErrorFlag.equals("Y"))
                                                            Common.ShowToast(RegistMember.this, strErrorMsg, Toast.LENGTH_LONG);
                                                    }

                                                    if (pd != null)
                                                        pd.dismiss();

                                                } catch (NullPointerException e) {

                                                } catch (OutOfMemoryError em) {
                                                    em.printStackTrace();
                                                } catch (Exception e) {

                                                } finally {
                                                    if (pd != null)
                                                        pd.dismiss();
                                                }
                                            }
                                        });
                                    } catch (OutOfMemoryError me) {

                                    } catch (Exception e) {
                                    }
                                }
                            }).start();
                        }
                        break;

                    // toggle buttons
                    case R.id.btnCheckAllowEmail:
                        // The toggle state lives in the view's tag as "on" or "off", with a
                        // matching background. The tag must already hold one of them before the
                        // first click; a null tag throws here, and the click is only logged.
                        if (v.getTag().equals("off")) {
                            v.setBackgroundResource(R.drawable.toggle_image_on);
                            v.setTag("on");
                        } else {
                            v.setBackgroundResource(R.drawable.toggle_image_off);
                            v.setTag("off");
                        }

                        // Each toggle re-evaluates the register button's colour straight away.
                        CheckValidation();

                        break;
                    case R.id.btnCheckPrivacy:
                        if (v.getTag().equals("off")) {
                            v.setBackgroundResource(R.drawable.toggle_image_on);
                            v.setTag("on");
                        } else {
                            v.setBackgroundResource(R.drawable.toggle_image_off);
                            v.setTag("off");
                        }

                        CheckValidation();

                        break;
                    case R.id.btnCheckTerms:
                        if (v.getTag().equals("off")) {
                            v.setBackgroundResource(R.drawable.toggle_image_on);
                            v.setTag("on");
                        } else {
                            v.setBackgroundResource(R.drawable.toggle_image_off);
                            v.setTag("off");
                        }

                        CheckValidation();

                        break;
                    // The terms and policy screens open on top without finishing this one, so the
                    // entered values are still there on return.
                    case R.id.txtViewTerms: {
                        Intent intent = new Intent(RegistMember.this, TermsofService.class);
                        startActivity(intent);

                        overridePendingTransition(R.anim.activity_slide_in_left,
                                R.anim.activity_slide_out_right);
                        break;
                    }
                    case R.id.txtViewPolicy: {
                        Intent intent = new Intent(RegistMember.this, PrivacyPolicy.class);
                        startActivity(intent);

                        overridePendingTransition(R.anim.activity_slide_in_left,
                                R.anim.activity_slide_out_right);
                        break;
                    }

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

            setContentView(R.layout.member_registmember);
            Common.SetActivityData(this);
            // PageInit attaches the register button, the toggles, the links and the field
            // listeners; HeadButton then attaches only the back button.
            PageInit();
            HeadButton();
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
            // SetFieldEvent dereferences the EditText fields that SetElement assigns, so this
            // order is required.
            SetElement();

            SetEvent();

            SetFieldEvent();
        } catch (Exception e) {
            if (AppConfig.Debuage)
                Log.e("RIVS",
                        getLocalClassName() + " SetContent() : Ex=" + e.getMessage());
        }
    }

    private void SetElement() {
        try {
            etxtMemberId = (EditText) findViewById(R.id.etxtMemberId);
            etxtPwd = (EditText) findViewById(R.id.etxtPwd);
            etxtPwdConfirm = (EditText) findViewById(R.id.etxtPwdConfirm);

            Button btnCheckAllowEmail = (Button) findViewById(R.id.btnCheckAllowEmail);
            btnCheckAllowEmail.setOnClickListener(click);

            Button btnCheckPrivacy = (Button) findViewById(R.id.btnCheckPrivacy);
            btnCheckPrivacy.setOnClickListener(click);

            Button btnCheckTerms = (Button) findViewById(R.id.btnCheckTerms);
            btnCheckTerms.setOnClickListener(click);

            TextView txtViewTerms = (TextView) findViewById(R.id.txtViewTerms);
            txtViewTerms.setOnClickListener(click);

            TextView txtViewPolicy = (TextView) findViewById(R.id.txtViewPolicy);
            txtViewPolicy.setOnClickListener(click);
        } catch (Exception e) {
            if (AppConfig.Debuage)
                Log.e("RIVS",
                        getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
        }
    }

    private void SetEvent() {
        try {
            Button btnRegist = (Button) findViewById(R.id.btnRegist);
            btnRegist.setOnClickListener(click);
        } catch (Exception e) {
            if (AppConfig.Debuage)
                Log.e("RIVS",
                        getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
        }
    }

    private void SetFieldEvent() {
        try {
            // On focus the id gets the focus colour. On leaving, a non-empty id that fails
            // CheckEmail gets the error colour and a toast, and anything else, including an empty
            // field, returns to the normal colour.
            etxtMemberId.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        etxtMemberId.setTextColor(Color.parseColor("#00aeef"));
                    } else {
                        if (!Common.IsStringEmpty(etxtMemberId.getText().toString()) && !CheckEmail(etxtMemberId.getText().toString())) {
                            etxtMemberId.setTextColor(Color.parseColor("#f53333"));
                            Common.ShowToast(RegistMember.this, getString(R.string.Pleaseentertheemailformattosuit), Toast.LENGTH_SHORT);
                        } else {
                            etxtMemberId.setTextColor(Color.parseColor("#575757"));
                        }
                    }
                }
            });

            etxtMemberId.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Each edit re-runs CheckValidation, so the button colour follows the text as
                    // it is typed.
                    CheckValidation();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            etxtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        etxtPwd.setTextColor(Color.parseColor("#00aeef"));
                    } else {
                        // The minimum length is 4: "abc" is flagged on leaving the field, while
                        // "abcd" is accepted.
                        if (!Common.IsStringEmpty(etxtPwd.getText().toString()) && etxtPwd.getText().length() < 4) {
                            etxtPwd.setTextColor(Color.parseColor("#f53333"));
                            Common.ShowToast(RegistMember.this, getString(R.string.Pleaseenteratleast4characters), Toast.LENGTH_SHORT);
                        } else {
                            etxtPwd.setTextColor(Color.parseColor("#575757"));
                        }
                    }
                }
            });

            etxtPwd.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    CheckValidation();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            etxtPwdConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        etxtPwdConfirm.setTextColor(Color.parseColor("#00aeef"));
                    } else {
                        if (!Common.IsStringEmpty(etxtPwdConfirm.getText().toString())) {
                            // The confirmation is compared with the password only when the
                            // confirmation field loses focus. Changing the password later does not
                            // recolour this field, although the password watcher still recomputes
                            // the button colour.
                            if (!etxtPwdConfirm.getText().toString().equals(etxtPwd.getText().toString())) {
                                etxtPwdConfirm.setTextColor(Color.parseColor("#f53333"));
                                Common.ShowToast(RegistMember.this, getString(R.string.Pleasecheckyourpassword), Toast.LENGTH_SHORT);
                            } else {
                                etxtPwdConfirm.setTextColor(Color.parseColor("#575757"));
                            }
                        } else {
                            etxtPwdConfirm.setTextColor(Color.parseColor("#575757"));
                        }
                    }
                }
            });

            etxtPwdConfirm.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                              int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    CheckValidation();
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * First resets the register button to the dimmed colour, then sets the active colour only when
     * all three toggles are "on", the confirmation is non-empty and equal to the password, the
     * password has at least 4 characters and the id passes CheckEmail. Any exception, such as a
     * null tag, is swallowed and leaves the button dimmed.
     */
    private void CheckValidation() {
        try {
            String strAllowEmailTag = ((Button) findViewById(R.id.btnCheckAllowEmail)).getTag().toString();
            String strPrivacyTag = ((Button) findViewById(R.id.btnCheckPrivacy)).getTag().toString();
            String strTermsTag = ((Button) findViewById(R.id.btnCheckTerms)).getTag().toString();

            ((Button) findViewById(R.id.btnRegist)).setTextColor(Color.parseColor("#cecbc6"));

            if (strAllowEmailTag.equals("on") && strPrivacyTag.equals("on") && strTermsTag.equals("on"))
                if (!Common.IsStringEmpty(etxtPwdConfirm.getText().toString())) {
                    if (etxtPwdConfirm.getText().toString().equals(etxtPwd.getText().toString())) {
                        if (etxtPwd.getText().length() >= 4) {
                            if (CheckEmail(etxtMemberId.getText().toString())) {
                                ((Button) findViewById(R.id.btnRegist)).setTextColor(Color.parseColor("#ffffff"));
                            }
                        }
                    }
                }

        } catch (Exception e) {
        }
    }

    /**
     * Applies the same conditions as CheckValidation, except that each toggle is tested as not
     * "off" rather than equal to "on". Returns false when any check fails or any exception is
     * caught.
     */
    private Boolean ValidateField() {
        boolean bFlag = false;

        try {
            String strMemberId = etxtMemberId.getText().toString();
            String strMemberPwd = etxtPwd.getText().toString();
            String strMemberPwdConfirm = etxtPwdConfirm.getText().toString();

            if (!Common.IsStringEmpty(strMemberId) && CheckEmail(strMemberId)) {
                if (!Common.IsStringEmpty(strMemberPwd) && strMemberPwd.length() >= 4 && !Common.IsStringEmpty(strMemberPwdConfirm) && strMemberPwd.equals(strMemberPwdConfirm))

                    if (!((Button) findViewById(R.id.btnCheckAllowEmail)).getTag().toString().equals("off")) {
                        if (!((Button) findViewById(R.id.btnCheckPrivacy)).getTag().toString().equals("off")) {
                            if (!((Button) findViewById(R.id.btnCheckTerms)).getTag().toString().equals("off")) {
                                bFlag = true;
                            }
                        }
                    }
            }
        } catch (Exception e) {
            if (AppConfig.Debuage)
                Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
        }

        return bFlag;
    }

    private boolean CheckEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Compiled once per instance as a field initializer, which runs at construction, so it is
     * ready before onCreate attaches the listeners that call CheckEmail.
     */
    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
            .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
                    "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");

    private JSONObject RegistMemberInfo() {
        JSONObject jObject = null;
        String strToken = "|`|";                    // separator between the values of PV

        try {
            int nCnt = 0;
            String strJson = Common.SendHtmlPage(AppConfig.srtDomain[1], String.format(
                    "MT=%s&PV=%s", "InsertMemberInfo", etxtMemberId.getText().toString() + strToken
                            + etxtPwd.getText().toString() + strToken
                            + "AP" + strToken
                            + Common.GetLanCode(this) // LangCode
                    ), true);

            // retry until a response arrives or the retry limit is passed
            while (Common.IsStringEmpty(strJson)) {
                strJson = Common.SendHtmlPage(AppConfig.srtDomain[1], String.format(
                        "MT=%s&PV=%s", "InsertMemberInfo", etxtMemberId.getText().toString() + strToken
                                + etxtPwd.getText().toString() + strToken
                                + "AP" + strToken
                                + Common.GetLanCode(this) // LangCode
                        ), true);

                if (++nCnt > AppConfig.WHILE_COUNT && Common.IsStringEmpty(strJson)) {
                    // This method runs on the worker thread started by the register click, so the
                    // alert is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert = new AlertDialog.Builder(RegistMember.this);

                            alert.setTitle(getString(R.string.app_name));
                            alert.setMessage(getString(R.string.InfoConnectionError));
                            alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            alert.setIcon(R.drawable.icon);
                            alert.show();
                        }
                    });
                    // After the break the reply is still empty, so jObject stays null for the
                    // caller.
                    break;
                }
            }

            if (!Common.IsStringEmpty(strJson)) {
                jObject = new JSONObject(strJson);
            }

        } catch (Exception e) {
            if (AppConfig.Debuage)
                Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + e.getMessage());
        }

        return jObject;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed finishes this screen, then MemberLogin is started, so pressing back
        // here always leads to the login screen.
        Intent intent = new Intent(RegistMember.this, MemberLogin.class);
        startActivity(intent);
    }
}
