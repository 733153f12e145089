package com.norvilor.gaws.p2p;

import android.util.Log;

import com.norvilor.gaws.app.AppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SendPacket
{
	
	/**
	 * Static map keyed by packet id and shared by all senders. Senders add to it while the
	 * receive thread (1004, 1005) and RemovePacket's thread read and remove, so it is a concurrent
	 * map; RemovePacket also holds the SendPacket class lock.
	 */
	private static Map<String, byte[][]> gdicSendPacketData = new ConcurrentHashMap<String, byte[][]>();

	public static Map<String, byte[][]> getSendPacketData()
	{
		return gdicSendPacketData;
	}
	
	public static void setSendPacketData(HashMap<String, byte[][]> value)
	{
		gdicSendPacketData = value;
	}
	
	/// <summary>
	/// Bắt đầu xoá packet
	/// </summary>
	public static void RemovePacket( final String packetId)
	{
		try
		{

			// Removal runs on its own thread, so the entry may still be present right after
			// RemovePacket returns.
			Thread thrdClient = new Thread(new Runnable() {
			
				@Override
				public void run() {
					Removepacket(packetId);
				}
			});
			thrdClient.start();

		}
		catch(Exception ex)
		{
			if (AppConfig.Debuage) Log.e(AppConfig.Tag, "Common.getLocalIpAddress : Ex=" + ex.getMessage());
		}
	}
	
	private static synchronized void Removepacket(Object param)
	{
		try
		{
			if(gdicSendPacketData.containsKey(param.toString()))
			{
				Log.e("P2P", "########### SendPacketCount : " + SendPacket.getSendPacketData().size());
				gdicSendPacketData.remove(param.toString());
				Log.e("P2P", "########### SendPacketCount : " + SendPacket.getSendPacketData().size());
			}
			// Once more than 20 entries remain, 10 are dropped in HashMap iteration order, not age
			// order; for example, 21 entries leave 11.
			if(gdicSendPacketData.size() > 20)
			{
				int nIndex = 0;
				// Keys are copied to an array first so that removing entries does not disturb the
				// loop.
				String[] astrKeys = gdicSendPacketData.keySet().toArray(new String[gdicSendPacketData.keySet().size()]);
				for(String temp : astrKeys)
				{
					if(nIndex == 10)
					{
						break;
					}
					gdicSendPacketData.remove(temp);
					nIndex++;
				}

				
			}	
		}
		catch(Exception ex)
		{
			
			if (AppConfig.Debuage) Log.e(AppConfig.Tag, "Common.getLocalIpAddress : Ex=" + ex.getMessage());
		}
	}
}
