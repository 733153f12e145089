/*
 * Builds a notification settings screen. onCreate calls PageInit, which sets the alert toggle from
 * the stored NOTIFICATIONFLAG preference ("F" for off, anything else for on), and SetEvent, which
 * attaches the shared click listener and caches the time fields. The listener branches on view id.
 * The alert toggle flips its tag, its drawable and the stored flag together. The time switch
 * changes only its look. The start and end fields open a 24-hour TimePickerDialog seeded from
 * their "HH:mm" text. The picker handlers write the chosen time back in that same format, with an
 * AM/PM label, so the next tap can parse it.
 */
package com.norvilor.gaws.setting;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.utils.PreferencesInfo;

import java.util.StringTokenizer;

public class Notification extends Activity
{
	private SQLiteDatabase mDatabase;
	private Cursor cursor;
	private String strUserId, strPwdTemp, IsAutoLogin;
	private int nRowCount;
	
	private TextView txtStartTime, txtEndTime, txtStartAMPM, txtEndAMPM;
	/**
	 * Each tap on a time field creates a new dialog here, and its handler hides it once a time is
	 * set.
	 */
	private TimePickerDialog startTimePickDialog = null, endTimePickDialog = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.setting_notification);
			
			Common.SetActivityData(this);
			
			PageInit();
			HeadButton();
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
		}
	}
	
	private void HeadButton()
	{
		try
		{
			((Button) findViewById(R.id.btnBack)).setOnClickListener(click);
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}
	
	private void PageInit()
	{
		try
		{
			// Only the exact value "F" shows the toggle as off; any other stored value shows it as
			// on. The tag set here is what the click handler later compares.
			if(PreferencesInfo.GetPreferences(DataBeanClass.NOTIFICATIONFLAG, this).equals("F"))
			{
				((Button) findViewById(R.id.btnSetAlert)).setBackgroundResource(R.drawable.toggle_image_off);
				((Button) findViewById(R.id.btnSetAlert)).setTag("off");
			}
			else
			{
				((Button) findViewById(R.id.btnSetAlert)).setBackgroundResource(R.drawable.toggle_image_on);
				((Button) findViewById(R.id.btnSetAlert)).setTag("on");
			}
			SetEvent();
		}
		catch(Exception e)
		{
			if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName() + " SetContent() : Ex=" + e.getMessage());
		}
	}
	
	private void SetEvent()
	{
		try
		{
			((Button) findViewById(R.id.btnSetAlert)).setOnClickListener(click);
			((Button) findViewById(R.id.btnSetAlertTime)).setOnClickListener(click);
			((TextView) findViewById(R.id.txtStartTime)).setOnClickListener(click);
			((TextView) findViewById(R.id.txtEndTime)).setOnClickListener(click);
			
			// The picker handlers write into these views, so they must be cached before any dialog
			// can report a time.
			txtStartTime = (TextView) findViewById(R.id.txtStartTime);
			txtEndTime = (TextView) findViewById(R.id.txtEndTime);
			txtStartAMPM = (TextView) findViewById(R.id.txtStartAMPM);
			txtEndAMPM = (TextView) findViewById(R.id.txtEndAMPM);
			
			if (startTimePickDialog != null) startTimePickDialog.setTitle("S");
			if (endTimePickDialog != null) endTimePickDialog.setTitle("E");
		}
		catch (Exception e)
		{
			if(AppConfig.Debuage)Log.e("RIVS", getLocalClassName() + " HeadButton() : Ex=" + e.getMessage());
		}
	}
	
	View.OnClickListener click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				switch (v.getId())
				{
					case R.id.btnBack:
						finish();
						// Called after finish so that leaving the screen slides out to the right,
						// the same as onBackPressed.
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						break;
					case R.id.btnMenu:
						
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								Common.InsertMemberOperationLog(Notification.this, "LSMU", "");
							}
						}).start();
						break;
					case R.id.btnSetAlert:
						
						// Each tap flips the tag, the drawable and the stored flag ("T" or "F")
						// together, and logs a different code for on and off on a background
						// thread.
						if(v.getTag().equals("off"))
						{
							// Notification setting (ON)
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									Common.InsertMemberOperationLog(Notification.this, "LSMNSS", "");
								}
							}).start();
							v.setBackgroundResource(R.drawable.toggle_image_on);
							v.setTag("on");
							PreferencesInfo.SavePreferences(DataBeanClass.NOTIFICATIONFLAG, "T", Notification.this);
						}
						else
						{
							// Notification setting (OFF)
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									Common.InsertMemberOperationLog(Notification.this, "LSMNSU", "");
								}
							}).start();
							
							v.setBackgroundResource(R.drawable.toggle_image_off);
							v.setTag("off");
							PreferencesInfo.SavePreferences(DataBeanClass.NOTIFICATIONFLAG, "F", Notification.this);
						}
						
						break;
					case R.id.btnSetAlertTime:
						// Only the drawable and the tag change here; nothing is saved.
						if(v.getTag().equals("off"))
						{
							v.setBackgroundResource(R.drawable.btn_switch_on);
							v.setTag("on");
						}
						else
						{
							v.setBackgroundResource(R.drawable.btn_switch_off);
							v.setTag("off");
						}
						break;
					case R.id.txtStartTime:
						
						// The text is read as "hour:minute"; "07:30" seeds the picker with 7 and
						// 30, since parseInt accepts the leading zero. Empty text falls back to
						// 10:45.
						final String startTime = txtStartTime.getText().toString();
						
						if (startTime != null && !startTime.equals("")) 
						{
							// Text without a ':' makes the second nextToken throw; the catch below
							// swallows it, so no dialog opens.
							StringTokenizer st = new StringTokenizer(startTime, ":");
							String timeHour = st.nextToken();
							String timeMinute = st.nextToken();
							startTimePickDialog = new TimePickerDialog(v.getContext(), new StartTimePickHandler(), Integer.parseInt(timeHour), Integer.parseInt(timeMinute), true);
						}
						else 
						{
							startTimePickDialog = new TimePickerDialog(v.getContext(), new StartTimePickHandler(), 10, 45, true);
						}
						startTimePickDialog.setTitle("S");
						startTimePickDialog.show();
						break;
					case R.id.txtEndTime:
						
						final String endTime = txtEndTime.getText().toString();
						
						if (endTime != null && !endTime.equals("")) 
						{
							StringTokenizer st = new StringTokenizer(endTime, ":");
							String timeHour = st.nextToken();
							String timeMinute = st.nextToken();
							endTimePickDialog = new TimePickerDialog(v.getContext(), new EndTimePickHandler(), Integer.parseInt(timeHour), Integer.parseInt(timeMinute), true);
						}
						else 
						{
							endTimePickDialog = new TimePickerDialog(v.getContext(), new EndTimePickHandler(), 10, 45, true);
						}
						endTimePickDialog.setTitle("E");
						endTimePickDialog.show();
						
						break;
				}
			}
			catch (Exception e)
			{
				if(AppConfig.Debuage)Log.e("RIVS", getClass().getName() + " OnClickListener() : Ex=" + e.getMessage());
			}
		}
	};
	
	/**
	 * Writes the chosen start time; EndTimePickHandler does the same for the end time.
	 */
	private class StartTimePickHandler implements TimePickerDialog.OnTimeSetListener
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			// Writes zero-padded 24-hour time, so 9:05 becomes "09:05". Hours 0 to 11 get AM and
			// 12 to 23 get PM, so 12:00 shows PM.
			txtStartTime.setText(pad(hourOfDay) + ":" + pad(minute));
			if(hourOfDay > 11)
			{
				txtStartAMPM.setText(getString(R.string.PM));
			}
			else
			{
				txtStartAMPM.setText(getString(R.string.AM));
			}
			startTimePickDialog.hide();
		}
	}
	
	private class EndTimePickHandler implements TimePickerDialog.OnTimeSetListener
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			txtEndTime.setText(pad(hourOfDay) + ":" + pad(minute));
			if(hourOfDay > 11)
			{
				txtEndAMPM.setText(getString(R.string.PM));
			}
			else
			{
				txtEndAMPM.setText(getString(R.string.AM));
			}
			endTimePickDialog.hide();
		}
	}
	
	/**
	 * Pads to two digits: 7 gives "07", while 10 and above are returned unchanged.
	 */
	private String pad(int c) 
	{
	    if (c >= 10)
	       return String.valueOf(c);
	    else
	       return "0" + String.valueOf(c);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Matches the slide transition that the back button applies after finish.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
