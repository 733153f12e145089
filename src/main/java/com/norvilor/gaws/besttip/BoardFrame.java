/*
 * Hosts a two-tab screen that embeds one of two child activities, BoardList or ManualList, inside
 * the flyContainerBody frame through the local activity manager. The first tab comes from the
 * "MenuType" intent extra: "M" picks the manual tab and any other value picks the board tab.
 * strMenuType holds the current tab, and SetContent reads it to decide which child to start. Tab
 * clicks log an operation code on a background thread, restyle the two buttons and rebuild the
 * content only when the tab actually changes. The on-screen back button and the system back key
 * both finish with the same slide animation.
 */
package com.norvilor.gaws.besttip;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.utils.RecycleUtils;

public class BoardFrame extends ActivityGroup
{
    /**
     * Static, so it holds the container of the most recently created BoardFrame; SetContent
     * reassigns it on every call.
     */
    public static FrameLayout flyContainerBody;
    //####### 화면 Frame #######
    private BoardFrame FrameGroup;
    //###################
    private Button btnBack, btnShare, btnManual, btnPublicScreen;
    /**
     * Current tab: "S" shows BoardList and "M" shows ManualList. It stays "S" when no MenuType
     * extra is passed.
     */
    private String strMenuType = "S";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.besttip_boardlist_frame);
        Common.SetActivityData(this);
        try
        {
            //####### 화면 Frame #######
            FrameGroup = this;
            //###################
            btnBack	= (Button)findViewById(R.id.btnBack);
            btnShare	= (Button)findViewById(R.id.btnShare);
            btnManual	= (Button)findViewById(R.id.btnManual);
            
            // When the extra is absent, neither branch runs, so both buttons keep the look set by
            // the layout while the board tab is loaded.
            if(getIntent().getStringExtra("MenuType") != null)
            {
                strMenuType = getIntent().getStringExtra("MenuType");
                if(strMenuType.equals("M"))
                {
                    btnShare.setBackgroundResource(R.drawable.btn_tab_bt_off);
                    btnManual.setBackgroundResource(R.drawable.btn_tab_bt_on);
                    btnManual.setTextColor(Color.parseColor("#ffffff"));
                    btnShare.setTextColor(Color.parseColor("#7f7f7f"));
                }
                else
                {
                    btnShare.setBackgroundResource(R.drawable.btn_tab_bt_on);
                    btnManual.setBackgroundResource(R.drawable.btn_tab_bt_off);
                    btnShare.setTextColor(Color.parseColor("#ffffff"));
                    btnManual.setTextColor(Color.parseColor("#7f7f7f"));    
                }
            }

            //####### 클릭이벤트 #######
            btnBack.setOnClickListener(click);
            btnShare.setOnClickListener(click);
            btnManual.setOnClickListener(click);

            // Runs after the listeners are set and strMenuType is settled, so the embedded child
            // matches the highlighted tab.
            SetContent();
        }
        catch (NullPointerException en) 
        {
            if(AppConfig.Debuage) Log.e("RIVS", getClass().getName()+" "+en.getStackTrace()[0].getMethodName()+"  ex:"+en.getMessage());
        }catch(OutOfMemoryError em)
        {
            if(AppConfig.Debuage) Log.e("RIVS", getClass().getName()+" "+em.getStackTrace()[0].getMethodName()+"  ex:"+em.getMessage());
            em.printStackTrace();
        }catch(Exception e)
        {
            if(AppConfig.Debuage) Log.e("RIVS", getClass().getName()+" "+e.getStackTrace()[0].getMethodName()+"  ex:"+e.getMessage());
            try
            {
                // Rethrowing into its own catch only prints the stack trace; onCreate still
                // returns normally with whatever was set up before the failure.
                throw e;
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
     }
    
    //버튼 클릭 이벤트
    View.OnClickListener click = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try 
            {
    
                // Any exception thrown while handling a click is swallowed by the empty catch at
                // the end of onClick.
                switch (v.getId())
                {
                
                    //###################### 뒤로 ######################
                    case R.id.btnBack:
                         finish();
                         overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);  
                         
                         break;
                    //###################### 참여 ######################
                    case R.id.btnShare:
                        // The operation log is written off the UI thread so the tab switch doesn't
                        // wait on it. It is sent on every tap, even when the tab is already
                        // selected.
                        new Thread(new Runnable() 
                        {
                            @Override
                            public void run() 
                            {
                                Common.InsertMemberOperationLog(BoardFrame.this, "LSMBTRV", "");
                            }
                        }).start();
                            // Only a switch away from the manual tab reloads content; tapping the
                            // active board tab leaves the embedded activity alone. The tapped
                            // button gets a white background and blue text, and the other button
                            // gets the reverse, set as plain colors instead of the drawables used
                            // in onCreate.
                            if(strMenuType.equals("M"))
                            {
                                strMenuType = "S";
                                v.setBackgroundColor(Color.parseColor("#ffffff"));
                                btnManual.setBackgroundColor(Color.parseColor("#0789ba"));
                                btnShare.setTextColor(Color.parseColor("#0789ba"));
                                btnManual.setTextColor(Color.parseColor("#ffffff"));

                                SetContent();
                            }
                        break;
                        
                    //###################### 메뉴얼 ######################    
                    case R.id.btnManual:
                        new Thread(new Runnable() 
                        {
                            @Override
                            public void run() 
                            {
                                Common.InsertMemberOperationLog(BoardFrame.this, "LSMBTCT", "");
                            }
                        }).start();
                        
                            // Mirror of the board branch: only a switch away from "S" reloads. The
                            // flag is changed before SetContent because SetContent reads it to
                            // pick the child.
                            if(strMenuType.equals("S"))
                            {
                                strMenuType = "M";
                                v.setBackgroundColor(Color.parseColor("#ffffff"));
                                btnShare.setBackgroundColor(Color.parseColor("#0789ba"));
                                btnManual.setTextColor(Color.parseColor("#0789ba"));
                                btnShare.setTextColor(Color.parseColor("#ffffff"));

                                SetContent();
                            }
                        break;
                        
                    default:
                        break;
                }
                
            } catch (Exception e) {}
        }
    };
    
    
    
    //####### 컨텐츠 표기 #######
    private void SetContent()
    {
        try
        {
            //####### 화면맵핑 #######
            flyContainerBody = (FrameLayout)findViewById(R.id.flyContainerBody);
            flyContainerBody.setScrollContainer(true);
            
            // Clearing first keeps the frame to a single child; without it each tab switch would
            // stack another decor view on top of the old one.
            if (flyContainerBody.getChildCount() > 0) 
            {
                flyContainerBody.removeAllViews();
            }

            // Both children are started under the same id "MainTab", and the decor view of the
            // returned window is what gets placed into the frame.
            if(strMenuType.equals("S"))
            {
                Intent i;
                i = new Intent(getApplicationContext(), BoardList.class);
                flyContainerBody.addView(getLocalActivityManager().startActivity("MainTab", i).getDecorView());
            } else
            {
                Intent j;
                j = new Intent(getApplicationContext(), ManualList.class);
                flyContainerBody.addView(getLocalActivityManager().startActivity("MainTab", j).getDecorView());
            }
        }catch(Exception e){}

    }
    
    @Override
    protected void onDestroy() 
    {
        try
        {
            super.onDestroy();
            // Drawables and views are released after super.onDestroy(). Errors while doing so are
            // logged only when AppConfig.Debuage is set.
            RecycleUtils.unbindDrawables((LinearLayout) findViewById(R.id.llyRoot));
            RecycleUtils.recursiveRecycle(getWindow().getDecorView());
            System.gc();
        }catch(Exception e)
        {
            if(AppConfig.Debuage) Log.e("RIVS", getClass().getName()+" "+e.getStackTrace()[0].getMethodName()+"  ex:"+e.getMessage());
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out animation as the on-screen back button.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
