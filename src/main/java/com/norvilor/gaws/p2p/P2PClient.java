/*
 * Runs this device's side of a peer-to-peer link. Init must run first: it records the local IP and
 * builds the P2PData object that owns the server socket and the requestClient and connectedClient
 * tables, which every other instance method uses. ConnectServer registers with the server and
 * starts a DataReceive thread on that socket. RequestClient and ConnectClient locate a peer and
 * try to reach it, first directly and then through the server; SendMessage and SendFile then
 * choose direct or relayed sending from the peer's entry. The static helpers build and parse byte
 * layouts that start with a 4-byte header length.
 */
package com.norvilor.gaws.p2p;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.norvilor.gaws.app.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class P2PClient {
	
	/**
	 * Local address from Common.GetIPAddress, written into every packet this class packs.
	 */
	String gstrLocalIp;
	int gnClientId;
	
	Context gcParent;
	
	P2PData gobjP2PData;
		
	/**
	 * Receive thread for the server socket; ReceiveServer replaces it and StopP2P ends it.
	 */
	DataReceive drServer;
	Handler messageHandler;
		
	public P2PClient(Context contextParam){
		gcParent = contextParam;
	}
	
	/***** P2P 데이터 처리 및 클라이언트 서버 간의 접속관련 객체 생성
	 * 
	 * nClientId = 클라이언트 아이디 (입력)
	 * contextParam = 메시지 표시에서 사용할 context (입력)
	 * OnEvent = 이벤트 전달 핸들러 (입력)
	 * 
	 ******/	
	public boolean Init(int nClientId, Context contextParam, Handler OnEvent){
		try
		{			
			gnClientId = nClientId;
			gstrLocalIp = Common.GetIPAddress(); // Get Device IP Address
			Log.i(AppConfig.Tag, "### " + gstrLocalIp);
            gobjP2PData = new P2PData(nClientId, contextParam, OnEvent);			
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
		// True is returned even when building P2PData threw, so the result does not show whether
		// Init succeeded.
		return true;
	}
	
	/*****
	 * 서버 접속
	 ******/
	public void ConnectServer(String strServerId)
	{
		try
		{
			ConnectServer(Integer.parseInt(strServerId));
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
	}
	public void ConnectServer(int nServerId)
	{
		try
		{
			// The payload is the local IP as UTF-8 text, and the server id is passed both in the
			// sender slot and as the trailing target id.
			byte[] SendData = gstrLocalIp.getBytes("UTF-8");
			byte[][] SendPacket =  (byte[][])gobjP2PData.PackPacket(nServerId, gstrLocalIp, 9001, SendData, nServerId)[0];
			
			gobjP2PData.SendServer(SendPacket);		
			
			// Receiving starts only after the registration packet has gone out on the server
			// socket.
			ReceiveServer();
		
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
	}
	
	/*****
	 * 서버에 클라이언트 정보 요청
	 ******/
	public void RequestClient(String strTargetClientId)
	{
		try
		{
			byte[] SendData = strTargetClientId.getBytes("UTF-8");
			byte[][] SendPacket =  (byte[][])gobjP2PData.PackPacket(gnClientId, gstrLocalIp, 9004, SendData)[0];
			
			gobjP2PData.SendServer(SendPacket);
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
	}
	
	/*****
	 * 클라이언트 접속
	 ******/
	public boolean ConnectClient(String strTargetClientId)
	{
		try
		{
			String strSendData = "ConnectClient";
			// The peer's address comes from the requestClient table as "ip:port" and is split at
			// the colon for each send.
			P2PClientInfo objP2PClientInfo = gobjP2PData.requestClient.GetClient(strTargetClientId);
			String strTargetClientIp = objP2PClientInfo.ClientIP;
			
			byte[] SendData = strSendData.getBytes("UTF-8");
			byte[][] SendPacket =  (byte[][])gobjP2PData.PackPacket(gnClientId, gstrLocalIp, 9008, SendData)[0];

			// The outer loop runs once, so there are up to 9 direct sends, each followed by 300 ms
			// (about 2.7 s). connectedClient is checked before every send, so the method returns
			// as soon as another thread adds the peer.
			for(int nPortCnt = 0; nPortCnt < 1; nPortCnt++){				
				for(int nClientSendCnt = 0; nClientSendCnt < 3; nClientSendCnt++){
					for(int nResendCnt = 0; nResendCnt < 3; nResendCnt++){						
						if(gobjP2PData.connectedClient.ContainsClient(strTargetClientId))
						{
							return true;
						}
						gobjP2PData.SendClient(SendPacket, strTargetClientIp.split(":")[0], strTargetClientIp.split(":")[1]);
						Thread.sleep(300);
					}
				}				
			}				
			
			// 여기까지 올 경우는 클라이언트로 접속이 되지 않는다.
			// 서버에 커넥션 요청
			if(!gobjP2PData.connectedClient.ContainsClient(strTargetClientId))
			{
				// The fallback goes through the server with the target id appended, up to 9 more
				// times at 300 ms each.
				SendPacket =  (byte[][])gobjP2PData.PackPacket(gnClientId, gstrLocalIp, 9013, SendData, Integer.parseInt(strTargetClientId))[0];
				for(int nClientSendCnt = 0; nClientSendCnt < 3; nClientSendCnt++){
					for(int nResendCnt = 0; nResendCnt < 3; nResendCnt++){
						if(gobjP2PData.connectedClient.ContainsClient(strTargetClientId))
						{
							return true;
						}
						gobjP2PData.SendServer(SendPacket);
						Thread.sleep(300);
					}
				}
			}
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
		// Reached after all 18 attempts pass without the peer appearing in connectedClient, or
		// after any exception.
		return false;
	}
	
	/*****
	 * 연결되어있는 클라이언트에게 전달
	 ******/
	public void SendMessage(String strTargetClientId, String SendString)
	{
		try
		{
			String strTargetClientIp = gobjP2PData.connectedClient.GetClient(strTargetClientId).ClientIP;
			
			byte[] SendData = SendString.getBytes("UTF-8");
			byte[][] SendPacket = null;
			
			// A peer typed "P" is sent to directly at its ip:port. Any other type goes through the
			// server, with the target id appended so the packet can be forwarded.
			if( gobjP2PData.connectedClient.GetClient(strTargetClientId).ConnectedType.equals("P"))
			{
				SendPacket =  (byte[][])gobjP2PData.PackPacket(gnClientId, gstrLocalIp, 1001, SendData)[0];
				gobjP2PData.SendClient(SendPacket, strTargetClientIp.split(":")[0], strTargetClientIp.split(":")[1]);
			}
			else
			{
				SendPacket =  (byte[][])gobjP2PData.PackPacket(gnClientId, gstrLocalIp, 1001, SendData, Integer.parseInt(strTargetClientId))[0];
				gobjP2PData.SendServer(SendPacket);
			}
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
	 * Always relays through the server and never looks the peer up in connectedClient, so it also
	 * works for peers not in that table.
	 */
	public void SendMessageToRelay(String strTargetClientId, String SendString)
	{		
		try
		{
			byte[] SendData = SendString.getBytes("UTF-8");
			byte[][] SendPacket =  (byte[][])gobjP2PData.PackPacket(gnClientId, gstrLocalIp, 1001, SendData, Integer.parseInt(strTargetClientId))[0];
			gobjP2PData.SendServer(SendPacket);
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
	}
	
	/*****
	 * 연결되어있는 클라이언트에게 파일전달
	 ******/
	public void SendFile(String strTargetClientId, String strFile)
	{	
		try
		{
			Object[] objReturn;
			String strTargetClientIp = gobjP2PData.connectedClient.GetClient(strTargetClientId).ClientIP;
			
			// ReadFile returns null when the file is absent or unreadable.
			byte[] SendData = ReadFile(strFile);
			byte[][] SendPacket;
			String strPacketId;
			
			if( gobjP2PData.connectedClient.GetClient(strTargetClientId).ConnectedType.equals("P")){
				objReturn = gobjP2PData.PackPacket(gnClientId, gstrLocalIp, 1002, SendData);
				SendPacket =  (byte[][])objReturn[0];
				strPacketId = objReturn[1].toString();
				
				// The packet id and chunk count go with the chunks so the send can be tracked to
				// completion.
				gobjP2PData.SendClientWithCompleteMessage(SendPacket, strTargetClientIp.split(":")[0], strTargetClientIp.split(":")[1], strPacketId, SendPacket.length, strTargetClientId);
			}else{				
				objReturn = gobjP2PData.PackPacket(gnClientId, gstrLocalIp, 1002, SendData, Integer.parseInt(strTargetClientId));
				SendPacket =  (byte[][])objReturn[0];
				strPacketId = objReturn[1].toString();

				gobjP2PData.SendServerWithCompleteMessage(SendPacket, strPacketId, SendPacket.length, strTargetClientId);
			}
			
			// The chunks are stored under their packet id in the shared SendPacket map only after
			// the send call has returned.
			com.norvilor.gaws.p2p.SendPacket.getSendPacketData().put(strPacketId, SendPacket);			
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
	}
	
	/*****
	 * 서버를 통한 파일 전송
	 ******/
	public void SendFileToRelay(String strTargetClientId, String strFile)
	{
		try
		{
			byte[] SendData = ReadFile(strFile);
			byte[][] SendPacket =  (byte[][])gobjP2PData.PackPacket(gnClientId, gstrLocalIp, 1002, SendData, Integer.parseInt(strTargetClientId))[0];
			gobjP2PData.SendServer(SendPacket);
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
	 * Builds [4-byte info length][name:size][file bytes] from a file in the app's files directory.
	 * For example, "a.jpg" of 1000 bytes gives the 10-byte info "a.jpg:1000" and a 1014-byte
	 * result.
	 */
	private byte[] ReadFile(String strFile){
		byte[] bytReturn = null;
		
		try
		{
			Log.e("P2P", "###########################   " + strFile);			
			
			File file = new File(gcParent.getFilesDir(), strFile);
			
			if(file.exists())
			{				
				FileInputStream oFileInputStream = gcParent.openFileInput(strFile);				
				FileChannel oFileChannel = oFileInputStream.getChannel();
				
				byte[] bytFile = new byte[(int) oFileChannel.size()]; 
				
				// A single read call fills the buffer.
				oFileInputStream.read(bytFile);
				
				byte[] bytFileInfo = (strFile + ":" + oFileChannel.size()).getBytes();
				
				bytReturn = new byte[4 + bytFileInfo.length + bytFile.length];			
						
				System.arraycopy(Common.IntToByteArray(bytFileInfo.length), 0, bytReturn, 0, 4);
				System.arraycopy(bytFileInfo, 0, bytReturn, 4, bytFileInfo.length);
				System.arraycopy(bytFile, 0, bytReturn, 4 + bytFileInfo.length, bytFile.length);
				
				oFileInputStream.close();
			}
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
		return bytReturn;
	}
	
	/*****
	 * 클라이언트에서 보낸 메시지를 받는다.
	 ******/
	public void ReceiveServer()
	{
		try
		{
			if(drServer != null)
			{
				// A thread already reading this socket is kept: told to end, it would drop the
				// next datagram it is blocked on.
				if(drServer.isAlive() && drServer.dsSocket == gobjP2PData.dsServerSocket)
					return;
				// A thread left on a replaced socket is told to stop and interrupted before a new
				// one starts on the current socket.
				drServer.bRun = false;
				drServer.interrupt();
			}
			drServer = new DataReceive(gobjP2PData.dsServerSocket, gobjP2PData);
			drServer.start();
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
	}	
	
	/*****
	 * 클라이언트 접속 끊기
	 ******/
	public void DisconnectClient(int nTargetClientId)
	{
		try
		{
			DisconnectClient(nTargetClientId + "");
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}		
	}
	public void DisconnectClient(String strTargetClientId)
	{
		try
		{
			// The notice is sent before P2PData drops the peer, because SendMessage needs the
			// peer's connectedClient entry to find its address and type.
			String strMessage = "DisconnectClient" + "|`|" + gnClientId;
			SendMessage(strTargetClientId, strMessage);
			
			gobjP2PData.DisconnectClient(strTargetClientId);
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
	}
	
	/*****
	 * P2P 종료
	 ******/
	public void StopP2P() {
		try
		{
			try
			{
				Thread.sleep(200); // sends still under way (DisconnectClient) leave before the socket closes
				gobjP2PData.Terminate();
				gobjP2PData = null;
				
				drServer.bRun = false;
				drServer.interrupt();
				drServer = null;
				this.finalize();
			}
			catch (Throwable e)
			{
				if(AppConfig.Debuage)
				{
					Log.e(AppConfig.Tag, getClass().getName() + " " + e.getStackTrace()[0].getMethodName() + "  ex:" + e.getMessage());
				}
			}
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, getClass().getName() + " " + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
	}
	
	public void SendMessageToViewer(String strAllowUser, String strMessage)
	{
		String strNotSendViewerId = "";
		try
		{
			// For "abc(12)" the text inside the parentheses, "12", is the one connected id that is
			// skipped. A '(' at index 0 is not parsed, so nobody is skipped.
			if(strAllowUser.indexOf('(') > 0){
				strNotSendViewerId = strAllowUser.split("\\(")[1].replace(")", "");
			}
			
			P2PClientInfo oTemp;
			if(gobjP2PData.connectedClient.GetClientCount() > 0)
			{
				for(Iterator i = gobjP2PData.connectedClient.GetValues().iterator(); i.hasNext();){					
					oTemp = (P2PClientInfo)i.next();
				
					if(!oTemp.Id.equals(strNotSendViewerId))
						SendMessage(oTemp.Id, strMessage);
				}				
			}	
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
	 * Parses the ConvertFileWithData layout into [bitmap, creation time as decimal text, the 4
	 * bytes at offset 12 as text]. The first int is the whole header length, including its own 4
	 * bytes, so the image starts at that offset.
	 */
	public static Object[] ConvertFileWithoutData(byte[] bytFile){
		Object[] objReturn = new Object[3];
		try
		{
			byte[] bytFileInfo = new byte[4];			
			System.arraycopy(bytFile, 0, bytFileInfo, 0, 4);
			int nFileInfoLength = Common.ByteToInt(bytFileInfo);
			
			bytFileInfo = new byte[8];
			System.arraycopy(bytFile, 4, bytFileInfo, 0, 8);
			objReturn[1] = Common.ByteToLong(bytFileInfo) + "";
			
			bytFileInfo = new byte[4];			
			System.arraycopy(bytFile, 12, bytFileInfo, 0, 4);
			objReturn[2] = new String(bytFileInfo);
			
			byte[] bytImage = new byte[bytFile.length - nFileInfoLength];
			
			System.arraycopy(bytFile, nFileInfoLength, bytImage, 0, bytImage.length);
			
			// decodeByteArray can return null for bytes it cannot decode.
			objReturn[0] = BitmapFactory.decodeByteArray(bytImage, 0, bytImage.length);
		}
		catch(OutOfMemoryError oom){
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag, ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
		// After an OutOfMemoryError the array comes back with the slots filled so far and the rest
		// null.
		return objReturn;
	}
	
	/**
	 * Produces the same layout as ReadFile, using the given context instead of the stored one.
	 */
	public static byte[] ReadFileToByte(String strFile, Context contextParam){
		byte[] bytReturn = null;
		
		try
		{
			File file = new File(contextParam.getFilesDir(), strFile);
			
			if(file.exists())
			{				
				FileInputStream oFileInputStream = contextParam.openFileInput(strFile);				
				FileChannel oFileChannel = oFileInputStream.getChannel();
				
				byte[] bytFile = new byte[(int) oFileChannel.size()]; 
				
				oFileInputStream.read(bytFile);
				
				byte[] bytFileInfo = (strFile + ":" + oFileChannel.size()).getBytes();
				
				bytReturn = new byte[4 + bytFileInfo.length + bytFile.length];			
						
				System.arraycopy(Common.IntToByteArray(bytFileInfo.length), 0, bytReturn, 0, 4);
				System.arraycopy(bytFileInfo, 0, bytReturn, 4, bytFileInfo.length);
				System.arraycopy(bytFile, 0, bytReturn, 4 + bytFileInfo.length, bytFile.length);
				
				oFileInputStream.close();
			}
		}
		catch(Exception ex)
		{
			if(AppConfig.Debuage)
			{
				Log.e(AppConfig.Tag,"P2PClient : ReadFileToByte" + ex.getStackTrace()[0].getMethodName() + "  ex:" + ex.getMessage());
			}
		}
		return bytReturn;
	}
	
	/**
	 * Prepends [4-byte header length][8-byte UTC time][cam/quality text plus first motion
	 * character] to bytFile. For example, a 3-byte strCamNQuality gives a 4-byte info field and a
	 * 16-byte header.
	 */
	public static byte[] ConvertFileWithData(byte[] bytFile, String strFileName, String strCamNQuality, String strMotionDetect){
		byte[] bytReturn = null;
		try
		{
			int nIndex = 0;
			int nCount = 0;
			
			// GetUTCTime yields twelve digits (yyMMddHHmmss), which fit in a long; if it returns
			// "", parsing throws and null is returned.
			byte[] bytCreateDate = Common.longToBytes(Long.parseLong(GetUTCTime()));
			nCount += bytCreateDate.length;
			
			// An empty strMotionDetect makes substring throw, which is swallowed, so null is
			// returned.
			byte[] newInfo = (strCamNQuality+strMotionDetect.substring(0, 1)).getBytes();
			nCount += newInfo.length + 4;
			
			byte[] bytFileInfoLength = Common.IntToByteArray(nCount);
			bytReturn  = new byte[bytFile.length + nCount];
			
			// header: info length, create date, cam/quality, then file data
			System.arraycopy(bytFileInfoLength, 0, bytReturn, nIndex, bytFileInfoLength.length);
			nIndex += bytFileInfoLength.length;
			
			System.arraycopy(bytCreateDate, 0, bytReturn, nIndex, bytCreateDate.length);
			nIndex += bytCreateDate.length;
			
			System.arraycopy(newInfo, 0, bytReturn, nIndex, newInfo.length);
			nIndex += newInfo.length;
			
			System.arraycopy(bytFile, 0, bytReturn, nIndex, bytFile.length);
		}
		catch(Exception ex)
		{
		}
		return bytReturn;
	}
	
	/**
	 * strFileName is used as a path as given, not resolved against the app's files directory.
	 */
	private static void CreateFileByByte(byte[] bytFileData, String strFileName) {
		FileOutputStream fos = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytFileData);

			File file = new File(strFileName);
			fos = new FileOutputStream(file);

			int a = 0;

			while ((a = bis.read()) != -1) {
				// write(int) keeps only the low 8 bits, so each byte is written unchanged despite
				// the char cast.
				char c = (char) a;
				fos.write(c);
			}
		} catch (Exception d) {
			Log.e("P2P", "P2PClient : CreateFileByByte " + d.getMessage());
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static String GetUTCTime(){
		String strReturn = "";

		try{
			SimpleDateFormat fmt = new SimpleDateFormat("yyMMddHHmmss");
		
			Calendar c = Calendar.getInstance();
			int zoneOffset = c.get(Calendar.ZONE_OFFSET);
			int dstOffset = c.get(Calendar.DST_OFFSET);
		
			// Removing the zone and daylight offsets makes the default-zone formatter print UTC
			// wall time; at UTC+9 that subtracts 32400000 ms.
			c.add(Calendar.MILLISECOND, -(zoneOffset+dstOffset));
		
			Date datUTC = c.getTime();
			strReturn = fmt.format(datUTC);
		
		}catch(Exception ex){
			ex.printStackTrace();		
		}
		return strReturn;
	}
}
