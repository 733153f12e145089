package com.norvilor.gaws.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.norvilor.gaws.app.DataBeanClass;
import com.norvilor.gaws.utils.PreferencesInfo;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request below builds an "MT=...&PV=..." query for the second domain entry and retries until
 * a non-empty reply arrives or the retry limit is reached.
 */
public class ScreenDetailView_new extends Activity{
    
    private String strAgentScreenId;

    /**
     * Compared with the stored member id so a member is not pushed about their own screen.
     */
    String ownerId = "";
    String publicFlag = "";
    /**
     * Keys already pushed from this screen. It starts null and must be assigned before
     * SendPushOwnerViewer runs.
     */
    List<String> pushKeyList = null;
    	
    /******************************************************************************************
    Update AgentScreenValue
    *******************************************************************************************/
    private JSONObject UpdateAgentScreenValue(String AgentScreenId ,String MotionType, String Value, String isReturn){
        // Returns the parsed reply, or null when every attempt came back empty or the reply is not
        // valid JSON. Exceptions are logged only when Debuage is set.
        StringBuilder sb = null;
        JSONObject OBData = null;
        
        try {
            sb = new StringBuilder();
            String domain = AppConfig.srtDomain[1];
            String sep = "|`|";		
            String strQuery = "MT=%s&PV=%s";
            String LoginType = "GT"; String registtype = "AP";
            // A guest, with no stored member id, is sent as "GT". A member sends the stored
            // LOGIN_TYPE. registtype is always "AP".
            if(Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this))){
            }else {
                LoginType = PreferencesInfo.GetPreferences("LOGIN_TYPE", this);
            }
            
            // PV carries positional fields joined by "|`|": member id, login type, register type,
            // language code, viewer info, screen id, motion type, value and return flag.
            // Reordering or adding fields shifts every later position, and a value containing the
            // separator does the same.
            strQuery = String.format(strQuery, "UpdateAgentScreenValue", 
                                    sb.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(sep).append(LoginType).append(sep)
                                    .append(registtype).append(sep).append(Common.GetLanCode(this)).append(sep)
                                    .append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(sep).append(AgentScreenId).append(sep)
                                    .append(MotionType).append(sep).append(Value).append(sep).append(isReturn));
            String Data;
            int lCount = 0;
            Data = Common.SendHtmlPage(domain, strQuery, true);
            // Retries only while the reply is empty, and the first call above is not counted.
            // lCount is checked after each retry, so with a WHILE_COUNT of 3 the loop makes 4
            // retries, 5 calls in all, before giving up.
            while(Common.IsStringEmpty(Data)){
                Data = Common.SendHtmlPage(domain, strQuery, true);
                lCount ++;
                if(!Common.IsStringEmpty(Data))
                    break;
                else if(lCount > AppConfig.WHILE_COUNT) {			
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.InfoConnectionError));
                    alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {					
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });			
                    alert.setIcon(R.drawable.icon);
                    alert.show();
                    break;
                }
            }
            // An empty reply after the retries leaves OBData null rather than an empty object.
            if (!Common.IsStringEmpty(Data)) {
                OBData = new JSONObject(Data);				
            }					
        } catch (Exception ex) {
            if(AppConfig.Debuage) Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + ex.getMessage());
        }
        return OBData;
    }
            
    /******************************************************************************************
    Get AgentScreen Info Data
    *******************************************************************************************/
    private JSONObject GetScreenInfoJSonData(String agentScreenId){
        StringBuilder sb = null;
        JSONObject OBData = null;
        try {
            sb = new StringBuilder();		
            String domain = AppConfig.srtDomain[1];
            String sep = "|`|";		
            String strQuery = "MT=%s&PV=%s";		
            // Unlike the update calls, this sends the stored LOGIN_TYPE directly with no guest
            // default, and it ends with a fixed "N".
            strQuery = String.format(strQuery, "SelectScreenInfo", sb.append(agentScreenId).append(sep).append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(sep).append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(sep).append(PreferencesInfo.GetPreferences("LOGIN_TYPE", this)).append(sep).append(Common.GetLanCode(this)).append(sep).append("N"));			
            String Data;
            int lCount = 0;
            Data = Common.SendHtmlPage(domain, strQuery, true);

            while(Common.IsStringEmpty(Data)){
            Data = Common.SendHtmlPage(domain, strQuery, true);
                lCount ++;
                if(!Common.IsStringEmpty(Data))
			    break;
                else if(lCount > AppConfig.WHILE_COUNT)  {			
                    break;
                }
            }
            if (!Common.IsStringEmpty(Data)) {
                OBData = new JSONObject(Data);
            }					
        } catch (Exception ex) {
            if(AppConfig.Debuage) Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + ex.getMessage());
        }
        return OBData;
    }
    
    /******************************************************************************************
    Save Screen Recommendation
    *******************************************************************************************/
    private JSONObject SaveScreenRecommandWithLog(String MotionType, String Value){
        StringBuilder sb = null;
        JSONObject OBData = null;
        try {
            sb = new StringBuilder();		
            String domain = AppConfig.srtDomain[1];
            String strQuery = "MT=%s&PV=%s";
            String sep = "|`|";		
            String LoginType = "GT"; String registtype = "AP";
            if(Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this))){
            }else{
                LoginType = PreferencesInfo.GetPreferences("LOGIN_TYPE", this);
            }
            // Fields: member id, login type, register type, language code, viewer info, motion
            // type and value. There is no screen id in this request.
            strQuery = String.format(strQuery, "SaveScreenRecommandWithLog", sb.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(sep).append(LoginType).append(sep).append(registtype).append(sep).append(Common.GetLanCode(this)).append(sep).append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(sep).append(MotionType).append(sep).append(Value));
            String Data;
            int lCount = 0;
            Data = Common.SendHtmlPage(domain, strQuery, true);
            while(Common.IsStringEmpty(Data)){
                Data = Common.SendHtmlPage(domain, strQuery, true);
                lCount ++;
                if(!Common.IsStringEmpty(Data))
                    break;
                else if(lCount > AppConfig.WHILE_COUNT) {			
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.InfoConnectionError));
                    alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {					
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });			
                    alert.setIcon(R.drawable.icon);
                    alert.show();
                    break;
                }
            }
            if (!Common.IsStringEmpty(Data)) {
                OBData = new JSONObject(Data);				
            }				
        } catch (Exception ex) {
            if(AppConfig.Debuage) Log.e("MyLog", getLocalClassName() + " GetJSonData() : Ex=" + ex.getMessage());
        }
        return OBData;
    }
    
    /******************************************************************************************
    Save Bookmark
    *******************************************************************************************/
    private JSONObject SaveBookmarkWithLog(String MotionType, String Value, String lookupId, String lookupName){
        StringBuilder sb = null;
        JSONObject OBData = null;
        try {
            sb = new StringBuilder();
            String domain = AppConfig.srtDomain[1];
            String sep = "|`|";		
            String strQuery = "MT=%s&PV=%s";
            String LoginType = "GT"; String registtype = "AP";
            if(Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this))){
            }else {
                LoginType = PreferencesInfo.GetPreferences("LOGIN_TYPE", this);
            }			
            // Same fields as the recommendation request, with lookupId and lookupName appended at
            // the end.
            strQuery = String.format(strQuery, "SaveBookmarkWithLog", sb.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(sep).append(LoginType).append(sep).append(registtype).append(sep).append(Common.GetLanCode(this)).append(sep).append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(sep).append(MotionType).append(sep).append(Value).append(sep).append(lookupId).append(sep).append(lookupName));
            String Data;
            int lCount = 0;
            Data = Common.SendHtmlPage(domain, strQuery, true);
            while(Common.IsStringEmpty(Data)){
                Data = Common.SendHtmlPage(domain, strQuery, true);
                lCount ++;
                if(!Common.IsStringEmpty(Data))
                    break;
                else if(lCount > AppConfig.WHILE_COUNT) {			
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.app_name));
					alert.setMessage(getString(R.string.InfoConnectionError));
				alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});			
				alert.setIcon(R.drawable.icon);
				alert.show();  			      	
					break;
                }
            }
            if (!Common.IsStringEmpty(Data)) {
				OBData = new JSONObject(Data);				
            }					
        }catch(Exception ex){
		if(AppConfig.Debuage) Log.e("MyLog", "AddBookMark GetJSonData() : Ex=" + ex.getMessage());
        }

        return OBData;
    }
    
	/******************************************************************************************
    Insert Report
    *******************************************************************************************/    
    private JSONObject InsertReportJSonData(String Value){
    	 // Any exception, including a reply that is not valid JSON, is dropped without logging,
    	 // and null is returned.
    	 StringBuilder sb = null;
         JSONObject OBData = null;
         try {
        	 sb = new StringBuilder();		
             String domain = AppConfig.srtDomain[1];
             String strQuery = "MT=%s&PV=%s";

             String sep = "|`|";		
             String LoginType = "GT"; String registtype = "AP";
             if(Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this))){
             }else{
                 LoginType = PreferencesInfo.GetPreferences("LOGIN_TYPE", this);
             }
             // The screen id comes from the strAgentScreenId field rather than a parameter, and
             // the member id appears twice, in the first and seventh positions.
             strQuery = String.format(strQuery, "InsertReportWithLog", sb.append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(sep).append(LoginType).append(sep).append(registtype).append(sep).append(Common.GetLanCode(this)).append(sep).append(PreferencesInfo.GetPreferences("VIEWER_UNIQUE_INFO", this)).append(sep).append(strAgentScreenId).append(sep).append(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)).append(sep).append(Value));
             String Data;
             int lCount = 0;

             Data = Common.SendHtmlPage(domain, strQuery, true);
             
             while(Common.IsStringEmpty(Data)){
                 Data = Common.SendHtmlPage(domain, strQuery, true);
                 lCount ++;
                 if(!Common.IsStringEmpty(Data))
                     break;
                 else if(lCount > AppConfig.WHILE_COUNT) {			
                     AlertDialog.Builder alert = new AlertDialog.Builder(this);
                     alert.setTitle(getString(R.string.app_name));
                     alert.setMessage(getString(R.string.InfoConnectionError));
                     alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {					
                         @Override
                         public void onClick(DialogInterface arg0, int arg1) {
                         }
                     });			
                     alert.setIcon(R.drawable.icon);
                     alert.show();
					break;
                 }
             }
             if (!Common.IsStringEmpty(Data)) {				
                 OBData = new JSONObject(Data);
             }					
         } catch (Exception ex) {
         }

         return OBData;
    }
    
    /******************************************************************************************
    Screen Push
    *******************************************************************************************/    
	private void SendPushOwnerViewer(String trashKey, String agentscreenid, String viewername) {
		
		StringBuilder sb = null;
        try {
            // Pushes go out only for screens whose publicFlag is exactly "A". The default empty
            // string sends nothing.
            if(!publicFlag.equals("A"))
                return;

            // Skips the push when the current member owns the screen. With no member id stored,
            // the second condition is false, so a guest still sends even if ownerId is also empty.
            if(ownerId.equals(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)) && !Common.IsStringEmpty(PreferencesInfo.GetPreferences(DataBeanClass.MEMBER_ID, this)))
                return; //member(self viewer)

            // pushKeyList must be non-null by now. Otherwise the exception is caught and logged,
            // and nothing is sent.
            if(pushKeyList.contains(trashKey))
                return;

            // An empty key returns here without being recorded.
            if(Common.IsStringEmpty(trashKey))
                return;

            // The key is recorded before the request is sent, so each non-empty key triggers at
            // most one push per list, even if every attempt fails.
            pushKeyList.add(trashKey);

            sb = new StringBuilder();
            String domain = AppConfig.srtDomain[1];
            String sep = "|`|";		
            String strQuery = "MT=%s&PV=%s";			
            // Only three fields: key, screen id and viewer name. No member or language data is
            // sent.
            strQuery = String.format(strQuery, "SendPushOwnerViewer", sb.append(trashKey).append(sep).append(agentscreenid).append(sep).append(viewername));
            String Data;
            int lCount = 0;
            Data = Common.SendHtmlPage(domain, strQuery, true);
            while(Common.IsStringEmpty(Data)){
				Data = Common.SendHtmlPage(domain, strQuery, true);
                lCount ++;
                if(!Common.IsStringEmpty(Data))
                    break;
                else if(lCount > AppConfig.WHILE_COUNT) {			
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.InfoConnectionError));
                    alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {					
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });			
                    alert.setIcon(R.drawable.icon);
                    alert.show();
                    break;
                }
            }
            if (!Common.IsStringEmpty(Data)) {
                // parsed only to validate the response
                new JSONObject(Data);				
            }			
			
        }catch(Exception ex){
        	if(AppConfig.Debuage) Log.e("MyLog", "AddBookMark GetJSonData() : Ex=" + ex.getMessage());
        }
	}
	
	/******************************************************************************************
    Update AgentScreenInfo
    *******************************************************************************************/    
    private JSONArray UpdateAgentScreenInfo(String agentscreenid, String motion){
    	StringBuilder sb = null;
        JSONArray jarr = null;
        try {
            sb = new StringBuilder();
            String domain = AppConfig.srtDomain[1];
            String sep = "|`|";		
            String strQuery = "MT=%s&PV=%s";		
            // Two fields: screen id and motion.
            strQuery = String.format(strQuery, "UpdateAgentScreenInfo", sb.append(agentscreenid).append(sep).append(motion));
            String Data;
            int lCount = 0;
            Data = Common.SendHtmlPage(domain, strQuery, true);
            while(Common.IsStringEmpty(Data)){
				Data = Common.SendHtmlPage(domain, strQuery, true);
                lCount ++;
                if(!Common.IsStringEmpty(Data))
                    break;
                else if(lCount > AppConfig.WHILE_COUNT) {			
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.InfoConnectionError));
                    alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});			
                    alert.setIcon(R.drawable.icon);
                    alert.show();
                    break;
                }
            }
            
            if (!Common.IsStringEmpty(Data)) {
                // This reply is parsed as a JSON array, not an object. A reply that is an object
                // throws, is dropped without logging, and null is returned.
                jarr = new JSONArray(Data);				
            }
        
        } catch (Exception ex) {
        }
        return jarr;
    }
}
