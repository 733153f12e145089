/*
 * Binds a list of screen entries to list rows and handles what a tap or long press on a row
 * starts. getView fills each row from mList, shows a downloaded thumbnail or a fixed locked image
 * depending on whether the entry has a password, and wires the row's click and long-click
 * listeners. A tap on an entry whose status is "R" stores it in oSelItem, which StartDetail, the
 * password dialog built by SetDialogEvent and the mobile-data dialog all read before starting
 * ScreenDetailView_new. In tab "M" a long press opens a delete dialog that sends a bookmark change
 * through SaveBookmarkWithLog and reports the result to ScreenList.DelSuccess.
 */
package com.norvilor.gaws.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.model.ScreenItemClass;
import com.norvilor.gaws.utils.ImageDownloader;
import com.norvilor.gaws.utils.NetworkUtil;
import com.norvilor.gaws.utils.PreferencesInfo;
import com.norvilor.gaws.utils.RecycleUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenCustomAdapter_new extends ArrayAdapter<ScreenItemClass>
{

    /**
     * Holds views that recycle() passes one by one to RecycleUtils.recursiveRecycle; it is public
     * so code outside the adapter can add to it.
     */
    public Set<View> mRecycleSet = new HashSet<View>();
    /**
     * Set only by the five-argument constructor; the three-argument one leaves it at 0.
     */
    private int curWidth = 0;
    /**
     * Chooses in getView whether the active badge and long-press delete appear (only for "M") and
     * which operation code a tap logs ("R", "P" or any other value); the three-argument
     * constructor keeps the default "R".
     */
    private String selectedTab = "R";

    private LayoutInflater mInflater;
    private Context mContext;
    private int mResource;
    private ArrayList<ScreenItemClass> mList;
    private ImageDownloader mImgDownloader;
    /**
     * Set true by a long press and back to false when the following click finds the "longclick"
     * tag.
     */
    private boolean longClickPress = false;
    /**
     * The entry last tapped with status "R"; StartDetail, the password OK button and the
     * mobile-data OK button all read it, so it must be set before any of them runs.
     */
    ScreenItemClass oSelItem;
    /**
     * Created anew for each tap on a password-protected entry; SetDialogEvent looks up its buttons
     * and field.
     */
    PasswordDialog pwdDialog;

    /**
     * Built by DataAlertDialog and dismissed by its own buttons.
     */
    Dialog dataAlertDialog;

    /**
     * Leaves curWidth at 0 and selectedTab at "R".
     */
    public ScreenCustomAdapter_new(Context context, int resource, ArrayList<ScreenItemClass> objects)
    {
        super(context, resource, objects);

        mContext = context;
        mResource = resource;
        mList = objects;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImgDownloader = new ImageDownloader();
    }

    /**
     * Same setup as the three-argument constructor, plus the width and the tab that drives row
     * behaviour in getView.
     */
    public ScreenCustomAdapter_new(Context context, int resource, ArrayList<ScreenItemClass> objects, int curWidth, String selectedTab)
    {
        super(context, resource, objects);

        mContext = context;
        mResource = resource;
        mList = objects;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImgDownloader = new ImageDownloader();
        this.curWidth = curWidth;
        this.selectedTab = selectedTab;
    }

    /**
     * Each call inflates a new row from mResource, fills it from the entry at position, and
     * attaches listeners that capture that entry and position.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(mResource, null);
        }

        View view;

        view = mInflater.inflate(mResource, null);

        // Final so the anonymous listeners below can capture the entry and read it when the user
        // taps later.
        final ScreenItemClass oItem = mList.get(position);

        if (oItem != null)
        {
            TextView txtScreenTitle = (TextView)view.findViewById(R.id.txtScreenTitle);
            txtScreenTitle.setText(oItem.GetTitle());

            TextView txtcategory = (TextView)view.findViewById(R.id.txtCategory);
            txtcategory.setText(oItem.GetCategoryName());

            TextView txtViewerCnt = (TextView)view.findViewById(R.id.txtViewerCnt);
            txtViewerCnt.setText(oItem.GetConnectionCount());

            TextView txtLastExcuteDate = (TextView)view.findViewById(R.id.txtLastExcuteDate);
            txtLastExcuteDate.setText(Common.DateConverter(mContext, oItem.GetLastExcuteDate()));

            ImageView ivScreenType = (ImageView)view.findViewById(R.id.ivScreenType);
            // An entry with no password gets its real thumbnail; one with a password gets the
            // fixed locked image in the else branch.
            if (Common.IsStringEmpty(oItem.GetScreenPassword()))
            {
                // The thumbnail URL is the relay URL followed by the agent key and ".jpg", so a
                // relay URL "R2/" with key "K1" gives "R2/K1.jpg".
                String ThumbnailUrl = oItem.GetRelay2Url() + oItem.GetAgentKey() + ".jpg";
                ImageView imgScreen = (ImageView)view.findViewById(R.id.ivThumbnail);
                //Download or getting Image
                mImgDownloader.download(ThumbnailUrl, imgScreen);

                view.findViewById(R.id.ivThumbnail).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ivNoImage).setVisibility(View.GONE);

            }
            else
            {
                // The locked image is sized 40 by 55 dp with a 12 dp top margin, converted with
                // the display density: at density 2.0 that is 80 by 110 px and a 24 px margin. The
                // cast needs mContext to be an Activity, and the params type fits a thumbnail
                // inside a LinearLayout.
                view.findViewById(R.id.ivThumbnail).setBackgroundResource(R.drawable.list_img_secretimg_01);
                DisplayMetrics outMetrics = new DisplayMetrics ();
                ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(outMetrics.density*40), (int)(outMetrics.density*55));
                params.setMargins(0, (int)(outMetrics.density*12), 0, 0);
                view.findViewById(R.id.ivThumbnail).setLayoutParams(params);
                view.findViewById(R.id.ivThumbnail).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ivNoImage).setVisibility(View.GONE);
            }

            // Only type "M" replaces the type icon; any other type keeps the one set in the
            // layout.
            if (oItem.GetScreenType().equals("M"))
            {
                ivScreenType.setBackgroundResource(R.drawable.list_prev_icon_01_02);
            }

            ImageView ivCategoryIcon = (ImageView)view.findViewById(R.id.ivCategoryIcon);
            // getResource looks the icon up by name in this package's drawables; either catch
            // falls back to the generic category icon.
            try
            {
                ivCategoryIcon.setBackgroundDrawable(this.getResource(oItem.GetCategoryIconName()));
            }
            catch (PackageManager.NameNotFoundException ex)
            {
                ivCategoryIcon.setBackgroundResource(R.drawable.category_etc_preview);
            }
            catch (Exception ex)
            {
                ivCategoryIcon.setBackgroundResource(R.drawable.category_etc_preview);
            }

            TextView txtReplyCnt = (TextView)view.findViewById(R.id.txtReplyCnt);
            txtReplyCnt.setText(oItem.GetCommentCount());

            // Only tab "M" shows the active badge and enables long-press deletion.
            if (selectedTab.equals("M"))
            {
                ((ImageView)view.findViewById(R.id.ivActive)).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.txtActiveText)).setVisibility(View.VISIBLE);

                // Status "R" switches the badge to the "ON" icon and text; other statuses keep the
                // layout's own badge.
                if (oItem.GetStatusCmd().equals("R") == true)
                {
                    ((ImageView)view.findViewById(R.id.ivActive)).setBackgroundResource(R.drawable.list_on_icon_01);
                    ((TextView)view.findViewById(R.id.txtActiveText)).setText("ON");

                    ((ImageView)view.findViewById(R.id.ivActive)).setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.txtActiveText)).setVisibility(View.VISIBLE);
                }

                ((RelativeLayout)view.findViewById(R.id.llyFrame)).setOnLongClickListener(new RelativeLayout.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Opens the delete dialog, then tags the row "longclick" so the click
                        // handler below skips opening the screen once. The list position travels
                        // as a string and DeleteDialog parses it back.
                        DeleteDialog(oItem.GetSeq(), position+"", oItem.GetAgentScreenId(), oItem.GetLookeyId(), oItem.GetLookeyName());
                        v.setTag("longclick");
                        longClickPress = true;
                        return true;
                    }
                });
            }

            // Every row, in every tab, opens its screen on a tap unless a long press has just
            // tagged it.
            view.findViewById(R.id.llyFrame).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A "longclick" tag left by the long-press handler swallows this one click and
                    // resets both the tag and longClickPress.
                    if (v.getTag().equals("longclick"))
                    {
                        v.setTag("");
                        longClickPress = false;
                    }
                    else
                    {
                        // Logs a tab-specific operation code on a new thread so the UI thread does
                        // not wait for the log call.
                        if(selectedTab.equals("R"))
                        {
                            new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    Common.InsertMemberOperationLog(mContext, "LSMIN", "");
                                }
                            }).start();
                        }
                        else if(selectedTab.equals("P"))
                        {
                            new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    Common.InsertMemberOperationLog(mContext, "LSFIN", "");
                                }
                            }).start();
                        }
                        else
                        {
                            new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    Common.InsertMemberOperationLog(mContext, "LSVIN", "");
                                }
                            }).start();
                        }

                        // Only entries with status "R" can be opened; any other status shows a
                        // toast instead.
                        if (oItem.GetStatusCmd().equals("R") == true)
                        {
                            // Stored before either branch, because the password dialog and
                            // StartDetail read the entry from this field rather than from a
                            // parameter.
                            oSelItem = oItem;

                            if(Common.IsStringEmpty(oItem.GetScreenPassword()))
                            {
                                StartDetail();
                            }
                            else
                            {
                                // The content view has to be set before SetDialogEvent runs, since
                                // it finds the dialog's buttons and password field by id. The
                                // dialog cannot be cancelled, so the user must press OK or Cancel.
                                pwdDialog = new PasswordDialog(mContext);
                                Drawable d = new ColorDrawable(Color.TRANSPARENT);
                                d.setAlpha(50);
                                pwdDialog.getWindow().setBackgroundDrawable(d);
                                pwdDialog.setCancelable(false);
                                pwdDialog.setContentView(R.layout.menu_passworddialog);
                                SetDialogEvent();
                                pwdDialog.show();
                            }
                        }
                        else
                        {
                            Toast.makeText(mContext, mContext.getString(R.string.Screenisdisable), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        return view;
    }

    /*************************************************************
     * 스크린 관하여 삭제 다이알로그
     * @param seq			: 스크린 시퀀스
     * @param position		: List 위치
     * @param agentScreenId	: 스크린ID
     * @param lookeyId		: 룩키ID
     * @param lookeyName	: 룩키명
     *************************************************************/
    Dialog delete_Alert;
    TextView btnRemove;
    TextView btnDeleteCancel;

    /**
     * Builds a borderless dialog from menu_favorite_delete_dialog. Its Remove button sends the
     * bookmark change synchronously inside the click handler, and its Cancel button only dismisses
     * it.
     */
    private void DeleteDialog(final String seq, final String position, final String agentScreenId, final String lookeyId, final String lookeyName)
    {
        delete_Alert = new Dialog(mContext);
        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        View innerView = inflater.inflate(R.layout.menu_favorite_delete_dialog, null);
        // requestWindowFeature must come before setContentView, otherwise Android throws when the
        // feature is requested.
        delete_Alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        d.setAlpha(50);
        delete_Alert.getWindow().setBackgroundDrawable(d);
        delete_Alert.setContentView(innerView);

        btnRemove = (TextView) innerView.findViewById(R.id.btnRemove);
        btnDeleteCancel = (TextView) innerView.findViewById(R.id.btnCancel);
        btnRemove.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try{
                    // Passes "N" as the add flag. The result is null when every request came back
                    // empty or the reply could not be parsed, and the null then leads to the
                    // NullPointerException branch below.
                    JSONObject jsonObject = SaveBookmarkWithLog("N", agentScreenId, lookeyId, lookeyName);
                    // getString throws if a key is missing, which the generic catch turns into a
                    // connection-error toast.
                    String strFlag = jsonObject.getString("ErrorYN");
                    jsonObject.getString("ErrorMessage");

                    // The position comes back from its string form, so "3" becomes 3, and
                    // DelSuccess receives it together with the server's ErrorYN flag.
                    ScreenList.DelSuccess(strFlag, Common.ToParseInt(position));
                }
                catch (NullPointerException npe)
                {
                    // A null reply lands here: it is logged only in debug builds, and the dialog
                    // still closes below without DelSuccess being called.
                    if(AppConfig.Debuage)
                        Log.e("MyLog", this.getClass().getName() + " "+ npe.getStackTrace()[0].getMethodName() + "  ex:" + npe.getMessage());
                }
                catch(OutOfMemoryError oom)
                {
                    if(AppConfig.Debuage)
                        Log.e("MyLog", this.getClass().getName()+ " " + oom.getStackTrace()[0].getMethodName() + "  ex:" + oom.getMessage());

                    oom.printStackTrace();
                }
                catch (Exception e)
                {
                    if(AppConfig.Debuage)
                        Log.e("MyLog", this.getClass().getName() + "  ex:" + e.getMessage());

                    Toast.makeText(mContext, mContext.getString(R.string.InfoConnectionError), Toast.LENGTH_LONG).show();
                    // Returning here leaves the dialog open, so the user can press Remove again
                    // after a connection error.
                    return;
                }


                // Reached after a normal reply and after the null and out-of-memory branches, but
                // not after the generic exception.
                delete_Alert.dismiss();
            }
        });
        btnDeleteCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                delete_Alert.dismiss();
            }
        });

        delete_Alert.show();
    }


    EditText etxtPwd;
    EditText etxtPwd1;
    TextView btnOk;
    TextView btnCancel;

    /**
     * Must be called after pwdDialog has its content view, because it finds btnOk, btnCancel and
     * etxtPwd inside that dialog.
     */
    public void SetDialogEvent()
    {
        btnOk = (TextView)pwdDialog.findViewById(R.id.btnOk);
        btnCancel = (TextView)pwdDialog.findViewById(R.id.btnCancel);
        etxtPwd = (EditText)pwdDialog.findViewById(R.id.etxtPwd);

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The operation code is logged on every OK press, before the password is checked.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        Common.InsertMemberOperationLog(mContext, "LSPWF", "");
                    }
                }).start();

                String userPwd = etxtPwd.getText().toString();
                // Only an entry of exactly four characters is compared: "123" brings the
                // enter-password toast, while "1234" goes on to the comparison with the stored
                // password.
                if(userPwd.length() != 4)
                {
                    Toast.makeText(mContext, mContext.getString(R.string.Pleaseenteryourpassword), Toast.LENGTH_LONG).show();
                }
                else
                {
                    String screenPwd = oSelItem.GetScreenPassword().toString();
                    // The comparison is an exact string match against the password of oSelItem.
                    if(!userPwd.equals(screenPwd))
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.Pleasecheckyourpassword), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The dialog closes before the detail screen starts, so it does not stay
                        // open behind the new activity.
                        pwdDialog.dismiss();
                        StartDetail();
                    }
                }
            }
        });

        // Cancel logs its own code and closes the dialog; oSelItem keeps the tapped entry.
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        Common.InsertMemberOperationLog(mContext, "LSPWC", "");
                    }
                }).start();

                pwdDialog.dismiss();
            }
        });
    }



    // 스크린 클릭했을때
    private void StartDetail()
    {
        // On a mobile-data connection the detail screen opens directly only after the user has
        // confirmed once (AppConfig.Alert3G true); otherwise DataAlertDialog asks first. On other
        // connections it opens at once.
        if(NetworkUtil.Is3GAvailable(mContext))
        {
            if(!AppConfig.Alert3G)
            {
                DataAlertDialog();
            }
            else
            {
                // The same seven extras are built here, in the else branch below and in
                // DataAlertDialog, so any key ScreenDetailView_new reads must be changed in all
                // three places.
                Intent intent = new Intent(mContext, ScreenDetailView_new.class)
                        .putExtra("screenTitle", oSelItem.GetTitle().toString())
                        .putExtra("agentScreenId", oSelItem.GetAgentScreenId().toString())
                        .putExtra("agentKey", oSelItem.GetAgentKey())
                        .putExtra("ServerHost", oSelItem.GetP2PUrl())
                        .putExtra("ServerPort", oSelItem.GetP2PPort())
                        .putExtra("Relay2Url", oSelItem.GetRelay2Url())
                        .putExtra("ScreenPassword", oSelItem.GetScreenPassword());
                mContext.startActivity(intent);
            }
        }
        else
        {
            Intent intent = new Intent(mContext, ScreenDetailView_new.class)
                    .putExtra("screenTitle", oSelItem.GetTitle().toString())
                    .putExtra("agentScreenId", oSelItem.GetAgentScreenId().toString())
                    .putExtra("agentKey", oSelItem.GetAgentKey())
                    .putExtra("ServerHost", oSelItem.GetP2PUrl())
                    .putExtra("ServerPort", oSelItem.GetP2PPort())
                    .putExtra("Relay2Url", oSelItem.GetRelay2Url())
                    .putExtra("ScreenPassword", oSelItem.GetScreenPassword());
            mContext.startActivity(intent);
        }
    }

    /**
     * Asks the user to confirm mobile data use; OK records the choice and opens oSelItem's detail
     * screen, and Cancel only closes the dialog. Any exception while building the dialog is
     * swallowed, so nothing opens in that case.
     */
    private void DataAlertDialog()
    {
        try
        {
            dataAlertDialog = new Dialog(mContext);
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            View innerView = inflater.inflate(R.layout.menu_common_dialog, null);
            // As in DeleteDialog, the no-title feature is requested before the content view is
            // set.
            dataAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            d.setAlpha(50);
            dataAlertDialog.getWindow().setBackgroundDrawable(d);
            dataAlertDialog.setContentView(innerView);
            // Not cancellable, so the back key cannot close it; the user must press one of the two
            // buttons.
            dataAlertDialog.setCancelable(false);

            TextView txtContents = (TextView) innerView.findViewById(R.id.txtContents);
            txtContents.setText(mContext.getString(R.string.Aseparatewirelessdata));

            Button btnOk = (Button)innerView.findViewById(R.id.btnButton1);
            btnOk.setText(mContext.getString(R.string.Ok));

            Button btnCancel = (Button)innerView.findViewById(R.id.btnButton2);
            btnCancel.setText(mContext.getString(R.string.Cancel));

            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dataAlertDialog.dismiss();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dataAlertDialog.dismiss();

                    // Setting the static flag makes later taps in StartDetail skip this prompt
                    // while it stays true.
                    AppConfig.Alert3G = true;

                    Intent intent = new Intent(mContext, ScreenDetailView_new.class)
                            .putExtra("screenTitle", oSelItem.GetTitle().toString())
                            .putExtra("agentScreenId", oSelItem.GetAgentScreenId().toString())
                            .putExtra("agentKey", oSelItem.GetAgentKey())
                            .putExtra("ServerHost", oSelItem.GetP2PUrl())
                            .putExtra("ServerPort", oSelItem.GetP2PPort())
                            .putExtra("Relay2Url", oSelItem.GetRelay2Url())
                            .putExtra("ScreenPassword", oSelItem.GetScreenPassword());
                    mContext.startActivity(intent);
                }
            });
            dataAlertDialog.show();
        }
        catch(Exception e){}
    }

    /**
     * Recycles every view in mRecycleSet through RecycleUtils; views that getView creates are
     * recycled only if something adds them to the set.
     */
    public void recycle()
    {
        for (View v : mRecycleSet)
        {
            RecycleUtils.recursiveRecycle(v);
        }
    }

    /*******************************************
     * 즐겨찾기 저장
     * @param addYN			: 즐겨찾기 추가여부
     * @param agentscreenId	: 스크린ID
     * @param lookeyId		: 룩키ID
     * @param lookeyName	: 룩키명
     * @return 서버 응답
     *******************************************/
    private JSONObject SaveBookmarkWithLog(String addYN, String agentscreenId, String lookeyId, String lookeyName)
    {
        JSONObject jsonObject = null;
        StringBuilder sbQuery = null;
        try
        {
            sbQuery = new StringBuilder();
            String strUrl = AppConfig.srtDomain[1];
            String strToken = "|`|";
            String query = "MT=%s&PV=%s";
            String strQuery;
            String loginType = "GT";
            String registType = "AP";

            // The login type stays "GT" unless a member id is stored, in which case the stored
            // login type is used.
            if(!Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, mContext)))
            {
                loginType = PreferencesInfo.GetPreferences(DataBeanClass.LOGIN_TYPE, mContext);
            }

            // With member "m1", login "GT", language "L", viewer info "V", flag "N", screen "S",
            // lookey "K" and name "N1", PV becomes "m1|`|GT|`|AP|`|L|`|V|`|N|`|S|`|K|`|N1".
            strQuery = String.format(query
                    , "SaveBookmarkWithLog"
                    , sbQuery.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, mContext))
                            .append(strToken)
                            .append(loginType)
                            .append(strToken)
                            .append(registType)
                            .append(strToken)
                            .append(Common.GetLanCode(mContext))
                            .append(strToken)
                            .append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", mContext))
                            .append(strToken)
                            .append(addYN)
                            .append(strToken)
                            .append(agentscreenId)
                            .append(strToken)
                            .append(lookeyId)
                            .append(strToken)
                            .append(lookeyName)
            );

            // Counts retries after the first request; the loop stops on the first non-empty reply.
            int nCnt = 0;
            String strJson = Common.SendHtmlPage(strUrl, strQuery, true);

            while(Common.IsStringEmpty(strJson))
            {
                strJson = Common.SendHtmlPage(strUrl, strQuery, true);

                nCnt = nCnt + 1;
                if(!Common.IsStringEmpty(strJson))
                {
                    break;
                }
                else
                {
                    // The check runs after each failed retry, so if WHILE_COUNT were 3, the alert
                    // would appear after the fourth retry, which is the fifth request in all.
                    if(nCnt > AppConfig.WHILE_COUNT)
                    {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                        alert.setTitle(mContext.getString(R.string.app_name));
                        alert.setMessage(mContext.getString(R.string.InfoConnectionError));

                        alert.setPositiveButton(mContext.getString(R.string.Ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alert.setIcon(R.drawable.icon);
                        // The alert only informs the user; its OK button does nothing, and the
                        // method goes on to return null.
                        alert.show();
                        break;
                    }
                }
            }

            // Parsing happens only for a non-empty reply; a malformed one throws and is logged,
            // and null is returned.
            if (!Common.IsStringEmpty(strJson))
            {
                jsonObject = new JSONObject(strJson);
            }
        }
        catch (Exception ex)
        {
            if (AppConfig.Debuage)
            {
                Log.e("MyLog", "AddBookMark GetJSonData() : Ex=" + ex.getMessage());
            }
        }
        finally
        {
            // Clearing the builder in finally runs on both the success path and the error path.
            sbQuery = null;
        }

        return jsonObject;
    }

    /*******************************************
     * 즐겨찾기 삭제
     * @param seq			: 스크린 시퀀스
     * @param memberId		: 회원ID
     * @param agentScreenId	: 스크린ID
     * @return 서버 응답
     *******************************************/
    private JSONArray DeleteBookmark(String seq, String memberId, String agentScreenId)
    {
        JSONArray jArr = null;
        StringBuilder sbQuery = null;
        int nCnt;
        try
        {
            sbQuery = new StringBuilder();
            String strUrl = AppConfig.srtDomain[1];
            String strToken = "|`|";
            String query = "MT=%s&PV=%s";
            String strQuery;

            strQuery = String.format(
                    query
                    , "DeleteBookmark" // Method
                    , sbQuery.append(seq)
                            .append(strToken)
                            .append(memberId)
                            .append(strToken)
                            .append(agentScreenId)
            );

            nCnt = 0;
            String strJson = Common.SendHtmlPage(strUrl, strQuery, true);
            while(Common.IsStringEmpty(strJson))
            {
                strJson = Common.SendHtmlPage(strUrl, strQuery, true);

                nCnt = nCnt + 1;
                if(!Common.IsStringEmpty(strJson))
                {
                    break;
                }
                else
                {
                    // The same limit as in SaveBookmarkWithLog: once more than WHILE_COUNT retries
                    // have failed, a connection-error alert is shown and the loop ends with a null
                    // result.
                    if(nCnt > AppConfig.WHILE_COUNT)
                    {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                        alert.setTitle(mContext.getString(R.string.app_name));
                        alert.setMessage(mContext.getString(R.string.InfoConnectionError));

                        alert.setPositiveButton(mContext.getString(R.string.Ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alert.setIcon(R.drawable.icon);
                        alert.show();
                        break;
                    }
                }
            }

            if(!Common.IsStringEmpty(strJson))
            {
                jArr = new JSONArray(strJson);
            }
        }
        catch (Exception ex)
        {
            if (AppConfig.Debuage)
            {
                Log.e("MyLog", "AddBookMark GetJSonData() : Ex=" + ex.getMessage());
            }
        }
        finally
        {
            sbQuery = null;
        }

        return jArr;
    }

    /*************************
     * 아이콘 이미지 얻기
     * @param resName	: 아이콘명
     * @return 아이콘 이미지
     *************************/
    private Drawable getResource(String resName) throws PackageManager.NameNotFoundException
    {
        Context resContext;
        Resources res = null;
        Drawable drawable;

        try
        {
            resContext = mContext.createPackageContext(mContext.getPackageName(), 0);
            res = resContext.getResources();

            int id = res.getIdentifier(resName, "drawable", mContext.getPackageName());
            drawable = res.getDrawable(id);
        }
        catch (Exception ex)
        {
            drawable = res.getDrawable(R.drawable.category_etc_preview);
        }

        return drawable;
    }
}
