package com.norvilor.gaws.p2p;

import android.util.Log;

import com.norvilor.gaws.app.AppConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/**
 * 수신 스레드: reads the one UDP socket of P2PData and hands each datagram to
 * P2PData.ProcessReceiveData. Every datagram gets its own array, because ProcessReceiveData keeps
 * the fragments by reference until a message is complete. Ends when bRun is cleared or the socket
 * is closed (P2PData.Terminate).
 */
class DataReceive extends Thread {

	DatagramSocket dsSocket;
	P2PData p2pData;
	boolean bRun = true;

	public DataReceive(DatagramSocket socket, P2PData data) {
		dsSocket = socket;
		p2pData = data;
	}

	@Override
	public void run() {
		byte[] byteBuffer = new byte[2048]; // 한 패킷 최대 1200 byte
		while (bRun) {
			try {
				DatagramPacket dpPacket = new DatagramPacket(byteBuffer, byteBuffer.length);
				dsSocket.receive(dpPacket);
				if (!bRun)
					break;
				p2pData.ProcessReceiveData(Arrays.copyOf(dpPacket.getData(), dpPacket.getLength()));
			} catch (Exception e) {
				if (AppConfig.Debuage) Log.e(AppConfig.Tag, "DataReceive.run() : Ex=" + e.getMessage());
				// A closed (or never created) socket ends the thread.
				if (dsSocket == null || dsSocket.isClosed())
					break;
			}
		}
	}
}
