/*
 * Runs a test screen that drives a P2PClient from buttons and three text fields: a client ID, a
 * target ID and a message. A login click parses the client ID and installs a Handler that shows
 * client messages in the log box or acts on them, then calls Init and ConnectServer. Status
 * messages in the Handler chain the next steps. A target-info reply triggers ConnectClient to the
 * target, and a connected-client reply sends the local ID text to the target. Each other button
 * makes one client call, and failures are logged only when AppConfig.Debuage is set.
 */
package com.norvilor.gaws.p2p;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.AppConfig;

public class P2PFramework_AndroidActivity extends Activity {
	private EditText txtClientID;
	private Button btnLogin;
	private Button btnConnectServer;
	private EditText txtTargetID;
	private Button btnRequestClient;
	private Button btnConnectClient;
	private EditText txtMessage;
	private Button btnP2PMessage;
	private Button btnP2PFile;	
	private Button btnRelayMessage;
	private Button btnRelayFile;
	private EditText txtLog;	
	/**
	 * Created anew on each login click and handed to Init, so the P2P client can report back to
	 * this screen's main thread.
	 */
	Handler mHandler;	
	P2PClient objP2PClient;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p2p_main);
        try
    	{
        	InitControls();
        	InitEvents();
    	}
        catch (Exception  e)
    	{
        	if (AppConfig.Debuage) Log.e(AppConfig.Tag, getLocalClassName() + " onCreate() : Ex=" + e.getMessage());
    	}
        
    }
    // The P2P client (socket, receive thread, keep-alive timer) ends with the screen.
    @Override
    public void onDestroy() {
        if (objP2PClient != null)
            objP2PClient.StopP2P();
        super.onDestroy();
    }
    public void InitControls()
    {
    	try
    	{
    		txtClientID = (EditText)findViewById(R.id.txtClientID);
        	btnLogin = (Button)findViewById(R.id.btnLogin);
        	btnConnectServer = (Button)findViewById(R.id.btnConnectServer);
        	txtTargetID = (EditText)findViewById(R.id.txtTargetID);
        	btnRequestClient = (Button)findViewById(R.id.btnRequestClient);
        	btnConnectClient = (Button)findViewById(R.id.btnConnectClient);
        	txtMessage = (EditText)findViewById(R.id.txtMessage);
        	btnP2PMessage = (Button)findViewById(R.id.btnMessage);
        	btnP2PFile = (Button)findViewById(R.id.btnFile);
        	btnRelayMessage = (Button)findViewById(R.id.btnRelayMessage);
        	btnRelayFile = (Button)findViewById(R.id.btnRelayFile);
        	txtLog = (EditText)findViewById(R.id.txtLog);
        	// Built here, before InitEvents attaches listeners, so each listener finds it set; if
        	// a lookup above throws, this line is skipped and it stays null.
        	objP2PClient = new P2PClient(this);
    	}
        catch (Exception  e)
    	{
        	if (AppConfig.Debuage) Log.e(AppConfig.Tag, getLocalClassName() + " InitControls() : Ex=" + e.getMessage());
    	}
    }
    
    public void InitEvents()
    {    	
    	try
    	{
    		// Inside the anonymous listener, this refers to the listener, so the activity is
    		// captured here to pass to Init.
    		final Context activity = this;
        	this.btnLogin.setOnClickListener(new View.OnClickListener() {			
    			public void onClick(View v) {		
    				// A blank or non-numeric ID is logged and the click ends before Init runs.
    				int nClientId;
    				try
    				{
    					nClientId = Integer.parseInt(txtClientID.getText().toString());
    				}
    				catch (NumberFormatException e)
    				{
    					if (AppConfig.Debuage) Log.e(AppConfig.Tag, getLocalClassName() + " btnLogin : Ex=" + e.getMessage());
    					return;
    				}
    				// The no-argument Handler binds to the looper of the thread that creates it,
    				// here the main thread running onClick, so handleMessage may update txtLog and
    				// the WebView even when messages are sent from background threads.
    				mHandler = new Handler() {
    			        @Override
    			        public void handleMessage(Message msg) {
    			        	// Code 1 puts the text above the existing log, so the newest line
    			        	// shows first; with log "b" and text "a" the box becomes "a\nb".
    			        	if(msg.what == 1)
    			        	{
    			        		txtLog.setText(msg.obj.toString() + "\n" + txtLog.getText());
    			        	}
    			        	else if(msg.what == 2)//message
    			        	{
    			        		// The marker goes in front of the whole combined text, not only
    			        		// the new line.
    			        		String strMessage = msg.obj.toString() + "\n" + txtLog.getText();
    			        		txtLog.setText("#Message# : " + strMessage);    			        		
    			        	}
    			        	else if(msg.what == 3)//file receive
    			        	{
    			        		WebView wbResult = (WebView)findViewById(R.id.wbResult);
    			        		wbResult.loadUrl("file://" + msg.obj.toString().split(":")[0]);
    			        		// After showing the file, the local client ID text is sent to the
    			        		// target as a message.
    			        		objP2PClient.SendMessage(txtTargetID.getText().toString(), txtClientID.getText().toString());
    			        	}
    			        	else if(msg.what == 4)
    			        	{
    			        		// "ConnectedServer" needs no action, "NoTargetInfo" is matched and
    			        		// ignored, and any other text falls through unhandled.
    			        		if (msg.obj.toString().equals("ConnectedServer") == false) 
    			        		{
    			        			if(msg.obj.toString().equals("GetTargetInfo"))
        			        		{    			        					   			        				
        			        			objP2PClient.ConnectClient( txtTargetID.getText().toString());
        			        		}
    			        			else if(msg.obj.toString().equals("NoTargetInfo"))
        			        		{    			        				
        			        		}
    			        			else if(msg.obj.toString().startsWith("ConnectedClient"))
        			        		{    			        				
    			        				// Once the peer connection is reported, the local client
    			        				// ID text is sent to the target.
    			        				objP2PClient.SendMessage( txtTargetID.getText().toString(), txtClientID.getText().toString());
        			        		}
    			        		}
    			        	}
    			        }
    				};
    				// Init gets the ID, the activity and the new handler before ConnectServer is
    				// called below.
    				objP2PClient.Init(nClientId, activity, mHandler);    			
    				try
    				{
    				nClientId = Integer.parseInt(txtClientID.getText().toString());
    				objP2PClient.ConnectServer(nClientId);
    				}
    				catch (Exception ex)
    				{
    					if (AppConfig.Debuage) Log.e(AppConfig.Tag, getLocalClassName() + " btnLogin ConnectServer : Ex=" + ex.getMessage());
    					
    				}
    				
    			}				
    		});
        	
        	
        	this.btnConnectServer.setOnClickListener(new View.OnClickListener() {			
    			public void onClick(View v) {		
    				try
    				{
	    				// Any failure, including a bad ID, is logged.
	    				int nClientId = Integer.parseInt(txtClientID.getText().toString());
	    				objP2PClient.ConnectServer(nClientId);
    				}
    				catch (Exception ex)
    				{
    					if (AppConfig.Debuage) Log.e(AppConfig.Tag, getLocalClassName() + " btnConnectServer : Ex=" + ex.getMessage());
    					
    				}
    			}				
    		});
        	this.btnRequestClient.setOnClickListener(new View.OnClickListener() {			
    			public void onClick(View v) {
    				try
    				{
	    				// A "GetTargetInfo" reply to this request reaches the code-4 branch above,
	    				// which then connects to the target without another click.
	    				objP2PClient.RequestClient(txtTargetID.getText().toString());  
    				}
    				catch (Exception ex)
    				{
    					if (AppConfig.Debuage) Log.e(AppConfig.Tag, getLocalClassName() + " btnRequestClient : Ex=" + ex.getMessage());
    				}
    			}				
    		});
        	
        	this.btnConnectClient.setOnClickListener(new View.OnClickListener() {			
    			public void onClick(View v) {
    				try
    				{	    				
	    				objP2PClient.ConnectClient( txtTargetID.getText().toString());
    				}
    				catch (Exception ex)
    				{
    					if (AppConfig.Debuage) Log.e(AppConfig.Tag, getLocalClassName() + " btnConnectClient : Ex=" + ex.getMessage());
    				}
    			}				
    		});
        	
        	this.btnP2PMessage.setOnClickListener(new View.OnClickListener() {			
    			public void onClick(View v) {
    				try
    				{
    					objP2PClient.SendMessage( txtTargetID.getText().toString(), txtMessage.getText().toString());
    				}
    				catch (Exception ex)
    				{
    					if (AppConfig.Debuage) Log.e(AppConfig.Tag, getLocalClassName() + " btnP2PMessage : Ex=" + ex.getMessage());
    				}
    			}				
    		});
        	
        	this.btnRelayMessage.setOnClickListener(new View.OnClickListener() {			
    			public void onClick(View v) {
    				try
    				{
    					// This button disconnects the target named in txtTargetID.
    					objP2PClient.DisconnectClient(txtTargetID.getText().toString());    					
    					
    				}
    				catch (Exception ex)
    				{
    					if (AppConfig.Debuage) Log.e(AppConfig.Tag, getLocalClassName() + " btnRelayMessage : Ex=" + ex.getMessage());
    				}
    			}				
    		});
        	
        	this.btnP2PFile.setOnClickListener(new View.OnClickListener() {			
    			public void onClick(View v) {
    				try
    				{    					
    					// This button stops the whole P2P client, the same call onDestroy makes.
    					objP2PClient.StopP2P();
    				}
    				catch (Exception ex)
    				{
    					if (AppConfig.Debuage) Log.e(AppConfig.Tag, getLocalClassName() + " btnP2PFile : Ex=" + ex.getMessage());
    				}
    			}				
    		});
        	
        	this.btnRelayFile.setOnClickListener(new View.OnClickListener() {			
    			public void onClick(View v) {
    				try
    				{
    					// Sends the fixed file name "11.gif" through the relay to the target.
    					objP2PClient.SendFileToRelay( txtTargetID.getText().toString(), "11.gif");    					
    				}
    				catch (Exception ex)
    				{
    					if (AppConfig.Debuage) Log.e(AppConfig.Tag, getLocalClassName() + " btnRelayFile : Ex=" + ex.getMessage());
    				}
    			}				
    		});
    	}
    	catch (Exception  e)
    	{
    		if (AppConfig.Debuage) Log.e(AppConfig.Tag, getLocalClassName() + " InitEvents() : Ex=" + e.getMessage());
    	}
    }
}
