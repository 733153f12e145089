/*
 * Wraps the Facebook SDK's process-wide active Session: it reports whether that session is open,
 * creates or restores and opens one for login, and closes and clears it for logout. The
 * constructor only stores the context, saved-state bundle, activity and status callback, which
 * SetFacebookLogin uses to build and open a session. The methods share no instance state with each
 * other; they all read or replace the global Session.getActiveSession instead, so OnFacebookLogout
 * is static and needs no instance.
 */
package com.norvilor.gaws.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;
import com.norvilor.gaws.app.Common;
import com.facebook.Session;
import com.facebook.SessionState;

public class FacebookUtil {
	
	private Context con;
	private Bundle bun;
	private Activity act;
	private Session.StatusCallback statusCallback;
	
	public FacebookUtil(Context _con, Bundle _bun,Activity _act, Session.StatusCallback _statusCallback){
		con = _con;
		bun = _bun;
		act = _act;
		statusCallback = _statusCallback;
		
		
	}

    /*******************************************************************
     * RetrunValue : boolean
     * RetrunValue : 세션값 여부 확인
     ******************************************************************/
	public boolean GetIsSessionOpened(){
		// Starts true and is cleared when there is no active session or it is not open, so a
		// missing session gives false instead of an exception.
		boolean bResult = true;
    	Session session = Session.getActiveSession();
    	
    	if(session == null || !session.isOpened()){
	    	bResult = false;
    	}
    	
    	return bResult;
	}
	
	/*******************************************************************
     * RetrunValue : void
     * RetrunValue : SET FACEBOOK LOGIN
     ******************************************************************/
    public void SetFacebookLogin(String strType){
    		
    	try {

            Session session = Session.getActiveSession();
            // All the work happens only when no session is active yet; if one is already set, even
            // a closed one, the call does nothing.
            if (session == null)
            { 
                // bun is the saved-instance bundle, so a session can be restored across activity
                // recreation; with no bundle or nothing to restore, a fresh session is built with
                // the app id from resources.
                if (bun != null) 
                { 
                	session = Session.restoreSession(act, null, statusCallback,bun); 
                }
                if (session == null) 
                { 
                	session = new Session.Builder(act)
                    .setApplicationId(con.getResources().getString(R.string.FacebookAppId)).build(); 
                }
 
                // Registered before opening so that later getActiveSession calls, including
                // GetIsSessionOpened and OnFacebookLogout, see this session.
                Session.setActiveSession(session);
                               
                // CREATED_TOKEN_LOADED means a cached token was found, so the session is opened
                // here whatever strType is.
                if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
                {
                	session.openForRead(new Session.OpenRequest(act).setCallback(statusCallback).setPermissions(AppConfig.PERMISSION_ARRAY_PUBLISH));  
                }                

                // Only for "MEMBER" is a session that is neither opened nor closed asked to open;
                // any other strType leaves it unopened.
                if (strType.equals("MEMBER") && !session.isOpened() && !session.isClosed())
                { 
                	
                	session.openForRead(new Session.OpenRequest(act).setPermissions(AppConfig.PERMISSION_ARRAY_PUBLISH).setCallback(statusCallback));
                }
            }
            
       } catch (Exception e) {
    	   // Failures are swallowed and logged only when AppConfig.Debuage is set.
    	   if(AppConfig.Debuage) Common.SetErrorLog("FacebookLogin", "SetFacebookLogin", e.toString());
       }
    }
   
	/*******************************************************************
     * RetrunValue : void
     * RetrunValue : 페이스북 로그아웃 처리
     ******************************************************************/
	public static void OnFacebookLogout() 
	{
		try
		{
        	Session session = Session.getActiveSession();
        	
        	if(session != null){
        		// closeAndClearTokenInformation also drops the cached token, so a later
        		// SetFacebookLogin will not find CREATED_TOKEN_LOADED.
        		if (!session.isClosed()) {		
        			session.closeAndClearTokenInformation();
        		}
        	}
        	
			// Cleared even when no session existed, so GetIsSessionOpened returns false afterwards
			// and the next SetFacebookLogin builds a new session.
			Session.setActiveSession(null);
			
		}catch(Exception e){
			if(AppConfig.Debuage) Common.SetErrorLog("FacebookLogin", "OnFacebookLogout", e.toString());	
		}
	}
}
