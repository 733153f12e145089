/*
 * Holds one peer's entry: its id key, its address as "ip:port", its connection type (P2PClient
 * treats "P" as direct and anything else as server-relayed), and a count that starts at
 * P2PConfig.DEFAULT_CONNECTED_COUNT.
 */
package com.norvilor.gaws.p2p;

import android.util.Log;

import com.norvilor.gaws.app.AppConfig;

public class P2PClientInfo {
	public String ClientIP;
	public String ConnectedType;
	
	public int ConnectedCount;
	
	String Id;
	
	public P2PClientInfo(String strKey, String strClientIP,	String strConnectedType){
		try
		{
			Id = strKey;
			ClientIP = strClientIP;
			ConnectedType = strConnectedType;
			
			ConnectedCount = P2PConfig.DEFAULT_CONNECTED_COUNT;
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
	}
	
	/**
	 * Copies the id, address and type, but the copy's ConnectedCount restarts at the default
	 * instead of carrying the current value.
	 */
	public P2PClientInfo Clone(){
		P2PClientInfo returnClientInfo = null;
		try
		{
			returnClientInfo = new P2PClientInfo(Id, ClientIP, ConnectedType);
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
		return returnClientInfo;
	}
}
