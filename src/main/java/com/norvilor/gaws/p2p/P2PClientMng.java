/*
 * Keeps one P2PClientInfo per client name in a ConcurrentHashMap, and lets callers add or replace,
 * look up, count and remove entries, copy them into a HashMap, or change ConnectedType and
 * ConnectedCount on a stored entry in place. Each method except GetValues wraps its work in a
 * catch that logs only when AppConfig.Debuage is set. A failure therefore returns the default
 * (null, false or 0) instead of reaching the caller. For example, a null name throws inside the
 * map and is swallowed.
 */
package com.norvilor.gaws.p2p;

import android.util.Log;

import com.norvilor.gaws.app.AppConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of peer client info keyed by client name. The receive thread adds and moves clients
 * while the keep-alive timer walks and removes them, so it is a concurrent map.
 */
public class P2PClientMng
{
	private ConcurrentHashMap<String, P2PClientInfo> gdicClientList = new ConcurrentHashMap<String, P2PClientInfo>();
	
	public final void AddClient(String clientName, P2PClientInfo p2pclientInfo)
	{
		try
		{
			// Between this remove and the put below, another thread can briefly find no entry for
			// the name; a put alone would replace the old value in one step.
			if (this.gdicClientList.containsKey(clientName))
			{
				gdicClientList.remove(clientName);
			}

			gdicClientList.put(clientName, p2pclientInfo);
		}
		catch (Exception e)
		{
			if (AppConfig.Debuage) Log.e(AppConfig.Tag, this.getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:" + e.getMessage());
		}
	}

	public final void RemoveClient(String clientName)
	{
		try
		{
			if (gdicClientList.containsKey(clientName))
			{
				gdicClientList.remove(clientName);
			}
		}
		catch (Exception e)
		{
			if (AppConfig.Debuage) Log.e(AppConfig.Tag, this.getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:" + e.getMessage());
		}
	}

	public final P2PClientInfo GetClient(String clientName)
	{
		P2PClientInfo objReturn = null;

		try
		{
			// If another thread removes the entry after this check, get returns null, the same
			// result as an absent name.
			if (gdicClientList.containsKey(clientName))
			{
				objReturn = gdicClientList.get(clientName);
			}

		}
		catch (Exception e)
		{
			if (AppConfig.Debuage) Log.e(AppConfig.Tag, this.getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:" + e.getMessage());
		}
		return objReturn;
	}

	public final boolean ContainsClient(String clientName)
	{
		boolean bReturn = false;
		try
		{
			if (gdicClientList.containsKey(clientName))
			{
				bReturn = true;
			}
		}
		catch (Exception e)
		{
			if (AppConfig.Debuage) Log.e(AppConfig.Tag, this.getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:" + e.getMessage());
		}
		return bReturn;
	}

	public final int GetClientCount()
	{
		int nReturn = 0;
		try
		{
			// Under concurrent adds and removes, size is only a snapshot and may already be out of
			// date when returned.
			nReturn = gdicClientList.size();
		}
		catch (Exception e)
		{
			if (AppConfig.Debuage) Log.e(AppConfig.Tag, this.getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:" + e.getMessage());
		}
		return nReturn;
	}

	/**
	 * This is the map's live view, not a copy. Removing through it changes the registry; iterating
	 * while another thread adds or removes does not throw ConcurrentModificationException.
	 */
	public final Collection<P2PClientInfo> GetValues()
	{		
		return gdicClientList.values();
	}

	public HashMap<String, P2PClientInfo> Clone() throws Exception
	{
		HashMap<String, P2PClientInfo> hmReturn = null;
		try {
			// The copy holds the same P2PClientInfo objects, not copies of them, so later Update
			// calls on the registry also show through the returned map.
			hmReturn = new HashMap<String, P2PClientInfo>(gdicClientList);
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e(AppConfig.Tag, this.getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:" + e.getMessage());
		}
		return hmReturn;

	}

	public void UpdateConnectionType(String id, String connectedType) throws Exception
	{
		try {
			if (gdicClientList.containsKey(id)) {
				// If the entry is removed between the check and get, get returns null and this
				// field write throws; the catch logs it.
				gdicClientList.get(id).ConnectedType = connectedType;
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e(AppConfig.Tag, this.getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:" + e.getMessage());
		}

	}

	public void UpdateConnectedCount(String id, int connectedCount) throws Exception
	{
		try {
			if (gdicClientList.containsKey(id)) {
				gdicClientList.get(id).ConnectedCount = connectedCount;

			}
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e(AppConfig.Tag, this.getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:" + e.getMessage());
		}

	}

	public void InitConnectedCount(String id) throws Exception
	{
		try {
			if (gdicClientList.containsKey(id)) {
				// Resets the count to the package default, which is 5 in P2PConfig.
				gdicClientList.get(id).ConnectedCount = P2PConfig.DEFAULT_CONNECTED_COUNT;
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e(AppConfig.Tag, this.getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:" + e.getMessage());
		}
	}
}
