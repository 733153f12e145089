/*
 * Holds one received packet's data and the fields parsed from its string header.
 */
package com.norvilor.gaws.p2p;

public class P2PReceivedData
{
	
	public byte[][] Data;	
	public int PacketIndex;
	public int DataLength;
	public int TotalCountPacket;
	public int CountCurrentPacket;

	public String IP;
	public int Command;
	public int ClientId;
	public int ReceiverId;
	public String[] Header;

	public P2PReceivedData(byte[][] data, int packetIndex, String[] header)
	{
		Data = data;
		PacketIndex = packetIndex;
		// Header slot 0 is not read. Slots 1 to 3 and 5 to 7 must parse as ints, or the
		// constructor throws NumberFormatException.
		DataLength = Integer.parseInt(header[1]);
		TotalCountPacket = Integer.parseInt(header[2]);
		CountCurrentPacket = Integer.parseInt(header[3]);

		IP = header[4];
		Command = Integer.parseInt(header[5]);
		ClientId = Integer.parseInt(header[6]);
		ReceiverId = Integer.parseInt(header[7]);
		
	}
}
