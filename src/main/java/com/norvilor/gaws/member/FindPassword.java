/*
 * Lets a member ask for a password reset by entering an email id. The confirm button checks the id
 * against an email pattern, shows a loading dialog and sends the request from a background thread,
 * which retries while the reply is empty. The parsed reply is stored in the shared jsonObject
 * field and read back on the UI thread. There, an ErrorYN of "N" reveals the guide text, and any
 * other value shows the server's message. Back, by button or by system key, opens MemberLogin.
 * onCreate sets everything up through PageInit, which finds the views before it attaches the
 * listeners that use them.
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
import com.norvilor.gaws.utils.PreferencesInfo;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class FindPassword extends Activity{
	/**
	 * The id typed by the user, expected to be an email address; validation reads it, and it is
	 * sent as the last query value.
	 */
	EditText etxtMemberId; 
	/**
	 * Shown only after a reply whose ErrorYN is "N", and hidden after any other reply.
	 */
	TextView txtGuideText;
	
	private ProgressDialog pd;
	/**
	 * Written by the worker thread in the confirm handler and read in the UI runnable posted after
	 * it. It stays null when no reply could be parsed, and the UI runnable turns that into a
	 * connection-error toast through the caught NullPointerException.
	 */
	JSONObject jsonObject = null;
	String		strFlag = "";
	String		strErrorMsg = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.member_findpassword);
			Common.SetActivityData(this);
			
			PageInit();
			HeadButton();
			
		}catch(Exception e){
			if(AppConfig.Debuage){
				Log.e("RIVS", this.getLocalClassName()+" "+"onCreate() : Ex="+e.getMessage());
			}
		}
	}
	
	private void HeadButton(){
		try{
			Button btnBack = (Button)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(click);
			
		}catch(Exception e){
			if(AppConfig.Debuage){
				Log.e("RIVS", this.getLocalClassName()+" "+"HeadButton() : Ex="+e.getMessage());
			}
		}
	}
	
	private void PageInit(){
		try{
			// SetElement must come first because SetFieldEvent dereferences etxtMemberId;
			// otherwise that call would throw, the exception would be swallowed, and the field
			// would get no listeners.
			SetElement();
			SetEvent();
			SetFieldEvent(); 
			
		}catch(Exception e){
			if(AppConfig.Debuage){
				Log.e("RIVS", this.getLocalClassName()+" "+"SetContent() : Ex="+e.getMessage());
			}
		}
	}
	
	private void SetElement(){
		try{
			etxtMemberId = (EditText)findViewById(R.id.etxtMemberId);
			txtGuideText =(TextView)findViewById(R.id.txtGuideText);
			
		}catch(Exception e){
			if(AppConfig.Debuage){
				Log.e("RIVS", this.getLocalClassName()+" "+"HeadButton() : Ex="+e.getMessage());
			}
		}
	}
	
	private void SetEvent(){
		try{
			Button btnConfirm = (Button)findViewById(R.id.btnConfirm);
			btnConfirm.setOnClickListener(click);

		}catch(Exception e){
			if(AppConfig.Debuage){
				Log.e("RIVS", this.getLocalClassName()+" "+"HeadButton() : Ex="+e.getMessage());
			}
		}
	}
	
	/**
	 * One listener is shared by the back and confirm buttons, and it dispatches on the view id.
	 */
	View.OnClickListener click = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			try{
				switch(v.getId()){
				case R.id.btnBack:
					Intent intent = new Intent(FindPassword.this, MemberLogin.class);
					startActivity(intent);
					// finish removes this screen, so going back from MemberLogin does not return
					// here.
					finish();
					
					break;
					
				case R.id.btnMenu:
					new Thread(new Runnable(){
						@Override
						public void run(){
							Common.InsertMemberOperationLog(FindPassword.this, "LSMU", "");
						}
					}).start();
					
					break;
					
				case R.id.btnConfirm:
					// An invalid id does nothing here; the only feedback is the confirm button's
					// text color, which SetFieldEvent sets.
					if(ValidateField()){
						// A new dialog is made on each valid click and kept in pd so that the UI
						// runnable can dismiss it.
						pd = new ProgressDialog(FindPassword.this, R.style.NewLoading);
						Common.WD_ProgressBar(FindPassword.this ,pd ,false);
						
						new Thread(new Runnable(){
							public void run(){
								try{
									// The blocking request runs off the UI thread and may take
									// several attempts, as FindPassword() shows.
									jsonObject = FindPassword();
									
									runOnUiThread(new Runnable(){
										@Override
										public void run(){
											try{
												// getString throws when either key is missing, which
												// lands in the generic catch and shows the
												// connection-error toast.
												strFlag = jsonObject.getString("ErrorYN");
												strErrorMsg = jsonObject.getString("ErrorMessage");
												
												// Only an ErrorYN of exactly "N" counts as success;
												// any other value shows ErrorMessage instead.
												if(strFlag.equals("N")){
													txtGuideText.setVisibility(View.VISIBLE);
												}else {
													Common.ShowToast(FindPassword.this, strErrorMsg ,Toast.LENGTH_LONG);
													txtGuideText.setVisibility(View.GONE);
												}
												
											}catch(NullPointerException n){
												Common.ShowToast(FindPassword.this, getString(R.string.InfoConnectionError) ,Toast.LENGTH_LONG);
									        }catch(OutOfMemoryError em){
									        	em.printStackTrace();
									        }catch(Exception e){
												Common.ShowToast(FindPassword.this, getString(R.string.InfoConnectionError) ,Toast.LENGTH_LONG);
									        }finally{
												// Dismissed after either branch, once the result has
												// been applied, and also when it could not be applied.
												if(pd != null){
													pd.dismiss();
												}
											}
										}
									});
									
								}catch(OutOfMemoryError oe){
									
								}catch(Exception e){
									
								}
							}
						}).start();
					}
					
					break;
				}
				
			}catch(Exception e){
				if(AppConfig.Debuage){
					Log.e("RIVS", this.getClass().getName()+" "+"OnClickListener() : Ex="+e.getMessage());
				}
			}
		}
	};
	
	private void SetFieldEvent(){
		try{
			// Highlights the field's text while it has focus and turns it back to grey when focus
			// leaves.
			etxtMemberId.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
		        public void onFocusChange(View v, boolean hasFocus) {
		            if (hasFocus) {
		            	etxtMemberId.setTextColor(Color.parseColor("#00aeef"));
		            } else {
		            	etxtMemberId.setTextColor(Color.parseColor("#575757"));
		            }
		        }
			});
			
			etxtMemberId.addTextChangedListener(new TextWatcher(){
			    @Override
			    public void afterTextChanged(Editable s){
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after){
			    }
			    
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count){
			    	if(CheckEmail(s.toString())){
			    		((Button)findViewById(R.id.btnConfirm)).setTextColor(Color.parseColor("#ffffff"));
			    	} else {
			    		((Button)findViewById(R.id.btnConfirm)).setTextColor(Color.parseColor("#cecbc6"));
			    	}
			    }
			});
			
		}catch (Exception e){
			 
		}
	}
	
	private Boolean ValidateField(){
		Boolean bFlag = false;
		
		try{
			String strMemberId = etxtMemberId.getText().toString();

			// An empty id fails here, before the pattern is tried.
			if(!Common.IsStringEmpty(strMemberId)){
				if(CheckEmail(strMemberId)){
					bFlag = true;
				}
			}
			
		}catch(Exception e){
			if(AppConfig.Debuage){
				Log.e("RIVS", this.getClass().getName()+" "+"OnClickListener() : Ex="+e.getMessage());
			}
		}

		return bFlag;
	}
	
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
			"[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	
	private boolean CheckEmail(String email){
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	
	
	/**
	 * Builds the request, sends it through Common.SendHtmlPage and parses the first non-empty
	 * reply. It returns null when every attempt came back empty or when parsing threw. It runs on
	 * a worker thread, so the give-up alert is posted to the UI thread.
	 */
	private JSONObject FindPassword(){
		JSONObject jsonObject = null;
		StringBuilder sbQuery = null;
		
		try{
			sbQuery = new StringBuilder();
			
			String strUrl      = AppConfig.srtDomain[1];
			String strToken 	   = "|`|";
			
			// Produces "MT=FindPasswordWithLog&PV=AP|`|<language code>|`|<unique id>|`|<member
			// id>", with the PV values joined by strToken in this fixed order.
			String strQuery = String.format(
				  "MT=%s&PV=%s", 
				  "FindPasswordWithLog", 
				  sbQuery.append("AP")							//Regist Type
						 .append(strToken)
						 .append(Common.GetLanCode(this))	 	//Lang Code
						 .append(strToken)
						 .append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this))	//Unique Id
						 .append(strToken)
						 .append(etxtMemberId.getText())		//Member Id
			);	
			
			boolean bFlag = true;
			int nCnt = 0;

			String strJson = Common.SendHtmlPage(strUrl, strQuery, bFlag);
			
			// After the first try, it keeps resending while the reply is empty, and nCnt counts
			// the retries. If WHILE_COUNT were 3, the loop would give up when nCnt reached 4,
			// after five requests in all.
			while(Common.IsStringEmpty(strJson)){
				strJson = Common.SendHtmlPage(strUrl, strQuery, bFlag);
				
				nCnt++;

				if(!Common.IsStringEmpty(strJson)){
					break;
				}else{
					if(nCnt > AppConfig.WHILE_COUNT){
						// The OK button of this alert only closes it.
						runOnUiThread(new Runnable(){
							@Override
							public void run(){
								AlertDialog.Builder alert = new AlertDialog.Builder(FindPassword.this);
								alert.setTitle(FindPassword.this.getString(R.string.app_name));
								alert.setMessage(FindPassword.this.getString(R.string.InfoConnectionError));
								alert.setPositiveButton(FindPassword.this.getString(R.string.Ok), new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which){
									}
								});

								alert.setIcon(R.drawable.icon);
								alert.show();
							}
						});
						break;
					}
				}
			}
			
			// Skipped on give-up, so null is returned and the caller also shows its
			// connection-error toast.
			if(!Common.IsStringEmpty(strJson)){
				jsonObject = new JSONObject(strJson);
			}
			
		}catch(Exception e){
			if(AppConfig.Debuage){
				Log.e("MyLog", this.getLocalClassName()+" "+"GetJSonData() : Ex="+e.getMessage());
			}
		}
		return jsonObject;
	}
	
	@Override
	public void onBackPressed() {
	    // super finishes this activity, and then MemberLogin is started in its place, the same as
	    // with the back button.
	    super.onBackPressed();
	    Intent intent = new Intent(this, MemberLogin.class);
		startActivity(intent);
	}
}
