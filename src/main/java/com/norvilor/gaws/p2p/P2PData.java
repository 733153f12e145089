/*
 * Runs one client's side of a UDP messaging scheme that reaches peers either directly or by relay
 * through a central server. Outgoing text or file bytes are cut by PackPacket into fragments with
 * a 48-byte header, and background threads send them through dsServerSocket. Incoming fragments go
 * to ProcessReceiveData, which reassembles them by packet id in gdicReceivedData and then
 * dispatches on the command code. The handshake moves peers from requestClient into
 * connectedClient, while a 2-second timer ages those entries, moves direct peers over to relay and
 * sends keep-alive packets. A sender follows its fragments with a 1003 notice, the receiver
 * answers with a 1004 list of missing fragment numbers, and a 1005 reply removes the sender's
 * entry in SendPacket's map.
 */
package com.norvilor.gaws.p2p;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvilor.gaws.app.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * P2P 데이터 공통 함수
 * 
 */
public class P2PData {

    /**
     * Also used for every direct send to peers in SendP2PMessage, so server and peer traffic share
     * one local port.
     */
    DatagramSocket dsServerSocket = null; //서버와 통신을 담당하는 소켓 객체
    DatagramSocket dsClientSocket = null; //클라이언트와 통신을 담당하는 소켓 객체

    /**
     * Created on the first fragment received and keyed by the packet id text from header field 8;
     * also read by RequestLossPacket's worker thread.
     */
    Map<String, P2PReceivedData> gdicReceivedData; //클라이언트에서 수신한 패킷 정보를 저장

    /**
     * Runs CheckConnectionList and then SendAlivePacket on every tick; cancelled in Terminate.
     */
    TimerTask tmrTask;
    boolean bCheckAlive;
    /**
     * Re-resolved from AppConfig.ServerHost on each SendP2PMessageToServer call; if resolution
     * fails, the previous value stays in place.
     */
    InetAddress gAddrServer = null;  //서버 접속 주소
    String gstrServerIp;  //서버 IP
    String gstrServerPort; //서버 Port
    Timer tmrAlive = null; // ALIVE 패킷 전송용 타이머

    //클라이언트
    int gnClientId; // 해당 클라이언트 아이디
    /**
     * Taken once at construction from Common.GetIPAddress and written into the 15-byte IP field of
     * every outgoing header.
     */
    String gstrClientIP; // 해당 클라이언트 IP
    /**
     * Keyed by client id text; each entry's ClientIP holds "ip:port" and ConnectedType holds "P"
     * for a direct link or "R" for a link relayed by the server.
     */
    P2PClientMng connectedClient; // 연결되어 있는 클라이언트 정보
    /**
     * Peers wait here until a 9008, 9009, 9012, 9013 or 9014 packet moves them into
     * connectedClient.
     */
    P2PClientMng requestClient; // 연결 요청을 한 클라이언트 정보

    Context ctxActivity; // 액티비티의 Context 객체
    /**
     * Receives showLog, showMsg, showFilePath and showStatus messages with what codes 1, 2, 3 and
     * 4.
     */
    Handler gHandler; //액티비티의 핸들러

    /**
     * Incremented on each PackPacket call and reset to 1 once it is above 10000, so after the
     * first wrap the seeds run from 2 to 10001.
     */
    int gnRanSeed; //패킷 전송시 Packet ID를 발생하기 위한 Ran Seed값

    /**
     * 생성자
     * 
     * @param 클라이언트 아이디, Context, Handler
     */
    public P2PData(int basicClientId, Context oContext, Handler handler) {
        // Both client tables are built before SetTimer because the timer's CheckConnectionList and
        // SendAlivePacket read connectedClient; the first tick comes 2 seconds after scheduling.
        try {
            connectedClient = new P2PClientMng();
            requestClient = new P2PClientMng();
            gnClientId = basicClientId;
            gstrClientIP = Common.GetIPAddress();
            ctxActivity = oContext;
            gHandler = handler;

            SetTimer(); // Alive 패킷 발송 타이머 등록

            try {
                // Bound to a port the system picks. A SocketException leaves the field null and
                // only prints the stack trace.
                dsServerSocket = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }

        } catch (NullPointerException en) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + en.getStackTrace()[0].getMethodName() + "  ex:"
                        + en.getMessage());
            }
        } catch (OutOfMemoryError em) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + em.getStackTrace()[0].getMethodName() + "  ex:"
                        + em.getMessage());
            }

            em.printStackTrace();
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }

            // Rethrows and at once catches the same exception, so it only prints the stack trace;
            // the constructor never throws to its caller.
            try {
                throw e;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * 주기적으로 데이터를 전송하기 위한 타이머 등록
     */
    public void SetTimer() {
        try {
            /* 연결을 유지하기 위해서 2초단위로 패킷 전송 */
            tmrTask = new TimerTask() {
                @Override
                public void run() {
                    // Errors from either step are logged here so the Timer thread keeps running;
                    // an exception escaping run() would end the Timer.
                    try {
                        // 연결유지 리스트 확인
                        CheckConnectionList();
                        // Alive 패킷 전송
                        SendAlivePacket();

                    } catch (Exception e) {
                        if (AppConfig.Debuage) {
                            Log.e(AppConfig.Tag,
                                    "P2PData.P2PData() : Ex=" + e.getMessage());
                        }
                    }
                }
            };

            tmrAlive = new Timer();
            // First run after 2000 ms, then every 2000 ms. With schedule rather than
            // scheduleAtFixedRate, a late run pushes later runs back instead of bunching them
            // together.
            tmrAlive.schedule(tmrTask, 2 * 1000, 2 * 1000);

        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }
    }

    /**
     * 연결된 클라이언트 정보 유지 기능
     * 
     */
    public void CheckConnectionList() throws Exception {
        // Iterates over a snapshot from Clone(), so the live table can be updated or have entries
        // removed inside the loop without disturbing the iteration.
        try {
            HashMap<String, P2PClientInfo> hmConnectionClient = connectedClient
                    .Clone();
            Iterator<String> iter2 = hmConnectionClient.keySet().iterator();

            while (iter2.hasNext()) {
                String strKey = iter2.next();

                // ConnectedCount is a countdown that ProcessReceiveData resets through
                // InitConnectedCount whenever a full message arrives from that client; each
                // 2-second tick lowers it by one. At zero a direct "P" peer is switched to relay
                // "R" with a fresh count, and a relay peer at zero is removed. Example: a direct
                // peer whose count stands at 3 and then goes silent reaches 0 after three ticks
                // and becomes relay on the fourth.
                if (hmConnectionClient.get(strKey).ConnectedCount == 0) {
                    if (hmConnectionClient.get(strKey).ConnectedType
                            .equals("P")) {
                        connectedClient.UpdateConnectionType(strKey, "R");
                        connectedClient.InitConnectedCount(strKey);
                    } else {
                        connectedClient.RemoveClient(strKey);
                    }

                } else {
                    connectedClient.UpdateConnectedCount(strKey,
                            hmConnectionClient.get(strKey).ConnectedCount - 1);
                }
            }

        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }
    }

    /**
     * 연결된 클라이언트에 Alive메시지를 전송한다.
     * 
     */
    public void SendAlivePacket() throws Exception {
        try {
            byte[] byteSendData;
            byte[][] bytePacket;

            // Nothing is sent while connectedClient is empty.
            if (connectedClient.GetClientCount() > 0) {
                for (P2PClientInfo temp : connectedClient.GetValues()) {

                    // The payload text is fixed; the 9010 and 9011 handlers look only at the
                    // command code and the sender id.
                    byteSendData = "Alive".getBytes();

                    // 유니캐스트 전송
                    if (temp.ConnectedType.equals("P")) {
                        // Direct peers get 9010 sent straight to the "ip:port" in ClientIP. The
                        // four-argument PackPacket puts this client's own id in the receiver
                        // field.
                        bytePacket = (byte[][]) PackPacket(gnClientId,
                                gstrClientIP, 9010, byteSendData)[0];
                        SendClient(bytePacket, temp.ClientIP.split(":")[0],
                                temp.ClientIP.split(":")[1]);
                    } else {
                        // Relay peers get 9011 through the server with the peer's numeric id as
                        // receiver; a non-numeric Id throws and ends the loop for the peers after
                        // it.
                        bytePacket = (byte[][]) PackPacket(gnClientId,
                                gstrClientIP, 9011, byteSendData,
                                Integer.parseInt(temp.Id))[0];
                        SendServer(bytePacket);
                    }
                }
            }

        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }
    }

    /**
     * 서버 또는 클라이언트에 데이터(Text, File) 전송을 위한 기능
     * 
     * @param strTargetClientId(수신 클라이언트 아이디), strSendData(전송 메시지), nCommand(명령
     *            코드)
     */
    public void SendMessage(String strTargetClientId, String strSendData,
            int nCommand) {

        try {
            // The target must already be in connectedClient, and its ClientIP is split at ':' into
            // host and port below.
            String strClientIP = connectedClient.GetClient(strTargetClientId).ClientIP; /*
                                                                                         * 연결된
                                                                                         * Table
                                                                                         * 에서
                                                                                         * IP를
                                                                                         * 받아옴
                                                                                         */
            byte[] byteSendData = strSendData.getBytes("UTF-8");
            byte[][] bytePacket;

            // Direct targets get a unicast packet whose receiver field is the sender's own id.
            // Relay targets go through the server with the target's numeric id in the receiver
            // field.
            if (connectedClient.GetClient(strTargetClientId).ConnectedType
                    .equals("P")) {
                bytePacket = (byte[][]) PackPacket(gnClientId, gstrClientIP,
                        nCommand, byteSendData)[0];
                SendClient(bytePacket, strClientIP.split(":")[0],
                        strClientIP.split(":")[1]);
            } else {
                bytePacket = (byte[][]) PackPacket(gnClientId, gstrClientIP,
                        nCommand, byteSendData,
                        Integer.parseInt(strTargetClientId))[0];
                SendServer(bytePacket);
            }

        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }
    }

    /**
     * Sends the fragments to the server and then the 1003 completion notice on the same new
     * thread, so the notice is handed off only after every fragment has gone to the socket.
     * clientId names the peer that will check for gaps.
     */
    public void SendServerWithCompleteMessage(final byte[][] sendPacket,
            final String packetId, final int packetTotalCount,
            final String clientId) {
        try {
            Thread thread = new Thread(new Runnable() {
                public void run() {

                    P2PData.this.SendP2PMessageToServer(sendPacket);

                    Log.e("P2P",
                            "!@#!#!@#!@$!@$!$!@$!@$!@#!@$!@$!@   SendCompleteMessage");
                    P2PData.this.SendCompleteMessage(packetId, packetTotalCount,
                            clientId);
                }
            });

            thread.start();
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag,
                        "P2PData.SendServer2() : Ex=" + e.getMessage());
            }
        }

    }

    /**
     * 서버에 데이터 전송하는 기능
     */
    public void SendServer(final byte[][] sendPacket) {
        // Returns at once. Each call starts its own thread, so packets from separate calls may
        // leave in any order.
        try {
            Thread thread = new Thread(new Runnable() {
                public void run() {

                    P2PData.this.SendP2PMessageToServer(sendPacket);
                }
            });

            thread.start();
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag,
                        "P2PData.SendServer2() : Ex=" + e.getMessage());
            }
        }
    }

    /**
     * Resolves AppConfig.ServerHost on each call and sends every fragment to AppConfig.ServerPort.
     * A failed send of one fragment is logged and the loop goes on to the next, so the receiver
     * may see gaps that the 1003/1004 exchange reports.
     */
    private void SendP2PMessageToServer(byte[][] sendPacket) {
        try {
            try {
                gAddrServer = InetAddress.getByName(AppConfig.ServerHost);
            } catch (UnknownHostException e1) {
                Log.e(AppConfig.Tag,
                        "P2PData.SendServer2() : Ex=" + e1.getMessage());
                e1.printStackTrace();
            }
            for (byte[] eachPacket : sendPacket) {
                DatagramPacket dpServerPacket = new DatagramPacket(eachPacket,
                        eachPacket.length, gAddrServer, AppConfig.ServerPort);

                try {
                    // 서버 접속이 된 상태에서만 사용함
                    dsServerSocket.send(dpServerPacket);
                } catch (IOException e) {
                    if (AppConfig.Debuage) {
                        Log.e(AppConfig.Tag, "P2PData.SendServer1() : Ex="
                                + e.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag,
                        "P2PData.SendServer2() : Ex=" + e.getMessage());
            }
        }

    }

    /**
     * Peer-to-peer counterpart of SendServerWithCompleteMessage: the fragments go straight to
     * clientIp:clientPort, then the 1003 notice follows from the same thread.
     */
    public void SendClientWithCompleteMessage(final byte[][] sendPacket,
            final String clientIp, final String clientPort,
            final String packetId, final int packetTotalCount,
            final String clientId) {
        try {
            Thread thread = new Thread(new Runnable() {
                public void run() {

                    P2PData.this.SendP2PMessage(sendPacket, clientIp,
                            clientPort);
                    Log.e("P2P", "!!!!!!!! SendCompleteMessage - " + packetId
                            + ":" + packetTotalCount + ":" + clientId);
                    P2PData.this.SendCompleteMessage(packetId, packetTotalCount,
                            clientId);

                }
            });

            thread.start();
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag,
                        "P2PData.SendClient() : Ex=" + e.getMessage());
            }
        }

    }

    /**
     * 수신 클라이언트에 데이터 전송하는 기능
     * 
     * @param sendPacket
     * @param clientIp
     * @param clientPort
     */
    public void SendClient(final byte[][] sendPacket, final String clientIp,
            final String clientPort) {
        // Returns at once; the fragments are sent by SendP2PMessage on a new thread.
        try {
            Thread thread = new Thread(new Runnable() {
                public void run() {

                    P2PData.this.SendP2PMessage(sendPacket, clientIp,
                            clientPort);
                }
            });

            thread.start();
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag,
                        "P2PData.SendClient() : Ex=" + e.getMessage());
            }
        }
    }

    /**
     * clientPort is parsed before the try block, so a non-numeric port throws
     * NumberFormatException out of the worker thread instead of being logged.
     */
    private void SendP2PMessage(byte[][] sendPacket, String clientIp,
            String clientPort) {
        int nDesPort;
        InetAddress iaAddress = null;

        nDesPort = Integer.parseInt(clientPort);

        try {
            // Peer sends also leave through dsServerSocket, so the peer sees the same local port
            // that is used for server traffic.
            iaAddress = InetAddress.getByName(clientIp);

            for (byte[] eachPacket : sendPacket) {
                DatagramPacket dpServerPacket = new DatagramPacket(eachPacket,
                        eachPacket.length, iaAddress, nDesPort);

                try {
                    // 서버 접속이 된 상태에서만 사용함
                    dsServerSocket.send(dpServerPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag,
                        "P2PData.SendClient() : Ex=" + e.getMessage());
            }
        }

    }

    /**
     * 서버에서 데이터를 수신한다.
     */
    public void ReceiveServer() {
        // Hands dsServerSocket and this object to a new DataReceive thread. Each call starts
        // another reader on the same socket.
        DataReceive drServer = null;

        try {
            drServer = new DataReceive(dsServerSocket, this);

            drServer.start();
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }

            drServer.interrupt();
        }
    }

    /**
     * 해당 데이터를 전송한 클라이언트 수신
     */
    public void ReceiveClient() {
        // Same as ReceiveServer, but over dsClientSocket.
        DataReceive drClient = null;

        try {
            drClient = new DataReceive(dsClientSocket, this);

            drClient.start();
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }
    }

    /**
     * 테이블에서 클라이언트 애를 지우는 기능
     * 
     * @param strTargetClientId
     */
    public void DisconnectClient(String strTargetClientId) {
        // Drops the id from both connectedClient and requestClient, which covers a peer at any
        // stage of the handshake.
        try {
            connectedClient.RemoveClient(strTargetClientId);
            requestClient.RemoveClient(strTargetClientId);
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }
    }

    /**
     * 패킷을 생성한다.
     * 
     * @param nClientId
     *            (송신 클라이언트 ID)
     * @param strClientIP
     *            (송신클라이언트 IP)
     * @param nCommand
     *            (명령 코드)
     * @param byteSendData
     *            (송신 데이터)
     * @return
     */
    public Object[] PackPacket(int nClientId, String strClientIP, int nCommand,
            byte[] byteSendData) {
        // Uses the sender's own id as the receiver id. The direct-send paths use this form,
        // because the datagram's address already picks the peer.
        return PackPacket(nClientId, strClientIP, nCommand, byteSendData,
                nClientId);
    }

    /**
     * 패킷을 생성한다.
     * 
     * @param nClientId
     *            (송신 클라이언트 ID)
     * @param nTargetClientId
     *            (수신 클라이언트 ID)
     * @param strClientIP
     *            (송신클라이언트 IP)
     * @param nCommand
     *            (명령 코드)
     * @param byteSendData
     *            (송신 데이터)
     * @return
     */
    public Object[] PackPacket(int nClientId, String strClientIP, int nCommand,
            byte[] byteSendData, int nTargetClientId) {
        // The 48-byte header layout matches ReadHeader: '#' at 0, total data length at 1, fragment
        // count at 5, fragment number at 9, a 15-byte sender IP at 13, command at 28, sender id at
        // 32, receiver id at 36, packet id at 40 and header size at 44. The sizes add up only
        // while each IntToByteArray result is 4 bytes and the padded UTF-8 IP is 15 bytes.
        int nHeaderSize = 48; /* 유니캐스트 계열 명령코드의 패킷 헤더 사이즈 */
        byte[] byteStartChar;
        byte[] byteDataLength;
        byte[] byteTotalPackets;
        byte[] byteCountPackets;
        byte[] byteSendIP;
        byte[] byteCommand;
        byte[] byteClientId;
        byte[] byteReceiverId;
        byte[] bytePacketId;
        byte[] byteHeaderSize;
        // Slot 0 gets the byte[][] fragments and slot 1 the Integer packet id. If packing throws,
        // slot 0 may be null or only partly filled.
        Object[] aobjReturn = new Object[2];
        byte[][] byteReturn = null;

        try {

            // Each fragment carries at most 1152 payload bytes, so a whole datagram stays within
            // 1200 bytes; ProcessReceiveData and UnPackData check against the same 1152 figure.
            int nPacketSize = 1200 - nHeaderSize;

            // Keeps the seed in the range given at gnRanSeed. A given seed always makes Random
            // yield the same first number below.
            if (gnRanSeed > 10000) {
                gnRanSeed = 1;
            }

            gnRanSeed++;

            // Number of fragments, rounded up. Example: 3000 bytes gives ceil(3000/1152) = 3
            // fragments of 1152, 1152 and 696 bytes. Empty data gives 0 fragments and an empty
            // array, so nothing is sent.
            int nTotalPacket = (int) Math.ceil((double) byteSendData.length
                    / nPacketSize);

            byteReturn = new byte[nTotalPacket][];

            /* Packet ID 생성 */
            Random ran = new Random(gnRanSeed);
            // The id is the decimal digits of the data length followed by a random number from
            // 1000 to 10999, parsed as a long and cast to int. Example: 3000 bytes with nextInt
            // returning 4321 gives "3000" + "5321", which is 30005321.
            int nPacketId = (int) Long.parseLong(byteSendData.length
                    + "" + (ran.nextInt(10000) + 1000));
            aobjReturn[1] = nPacketId;

            byteStartChar = "#".getBytes("UTF-8");
            // Pads the IP with trailing spaces to 15 characters; an 8-character IP gets 7 spaces,
            // and ReadHeader keeps those spaces in field 4.
            byteSendIP = CheckStringLength(strClientIP, 15)
                    .getBytes("UTF-8");
            byteCommand = Common.IntToByteArray(nCommand);
            byteClientId = Common.IntToByteArray(nClientId);
            byteReceiverId = Common.IntToByteArray(nTargetClientId);
            bytePacketId = Common.IntToByteArray(nPacketId);
            byteHeaderSize = Common.IntToByteArray(nHeaderSize);

            // Every fragment has the same header except the fragment number at offset 9, which
            // runs from 1 to nTotalPacket.
            for (int i = 0; i < nTotalPacket; i++) {

                int nDataLength = nPacketSize;
                int nIdx = 0;
                // A single fragment takes the whole data, the last one takes what remains after i
                // full fragments, and every other one takes 1152 bytes. Example: with 3000 bytes,
                // i = 2 gives 3000 - 2*1152 = 696.
                if (nTotalPacket == 1) {
                    nDataLength = byteSendData.length;
                } else if (nTotalPacket == i + 1) {
                    nDataLength = byteSendData.length - i * (nPacketSize);
                }

                byteReturn[i] = new byte[nHeaderSize + nDataLength];
                // The header carries the total message length rather than this fragment's length,
                // so any fragment tells the receiver how large the reassembled buffer must be.
                byteDataLength = Common.IntToByteArray(byteSendData.length);
                byteTotalPackets = Common.IntToByteArray(nTotalPacket);
                byteCountPackets = Common.IntToByteArray(i + 1);

                System.arraycopy(byteStartChar, 0, byteReturn[i], nIdx,
                        byteStartChar.length);
                nIdx += byteStartChar.length;
                System.arraycopy(byteDataLength, 0, byteReturn[i], nIdx,
                        byteDataLength.length);
                nIdx += byteDataLength.length;
                System.arraycopy(byteTotalPackets, 0, byteReturn[i], nIdx,
                        byteTotalPackets.length);
                nIdx += byteTotalPackets.length;
                System.arraycopy(byteCountPackets, 0, byteReturn[i], nIdx,
                        byteCountPackets.length);
                nIdx += byteCountPackets.length;
                System.arraycopy(byteSendIP, 0, byteReturn[i], nIdx,
                        byteSendIP.length);
                nIdx += byteSendIP.length;
                System.arraycopy(byteCommand, 0, byteReturn[i], nIdx,
                        byteCommand.length);
                nIdx += byteCommand.length;
                System.arraycopy(byteClientId, 0, byteReturn[i], nIdx,
                        byteClientId.length);
                nIdx += byteClientId.length;
                System.arraycopy(byteReceiverId, 0, byteReturn[i], nIdx,
                        byteReceiverId.length);
                nIdx += byteReceiverId.length;
                System.arraycopy(bytePacketId, 0, byteReturn[i], nIdx,
                        bytePacketId.length);
                nIdx += bytePacketId.length;
                System.arraycopy(byteHeaderSize, 0, byteReturn[i], nIdx,
                        byteHeaderSize.length);
                nIdx += byteHeaderSize.length;

                // The payload of fragment i starts at i*1152 in the source and is placed right
                // after the 48 header bytes.
                System.arraycopy(
                        byteSendData,
                        i * nPacketSize,
                        byteReturn[i], nIdx, nDataLength);
            }

        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }

        aobjReturn[0] = byteReturn;

        return aobjReturn;
    }

    /**
     * Header 길이 체크
     * 
     * @param strValue
     * @param nLength
     * @return
     */
    private String CheckStringLength(String strValue, int nLength) {
        // Pads strValue on the right with spaces up to nLength characters; a value already nLength
        // or longer comes back unchanged. A null strValue throws at the length() call, before the
        // try and outside its catch.
        String strReturn = "";
        int nValueLength = strValue.length();

        try {
            if (strValue.length() < nLength) {
                for (int i = 0; i < nLength - nValueLength; i++) {
                    strValue = strValue + " ";
                }
            }

            strReturn = strValue;
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }

        return strReturn;
    }

    /**
     * 데이터 수신 처리
     * 
     * @param byteReceivedData
     */
    public void ProcessReceiveData(byte[] byteReceivedData) {
        String[] astrHeaderInfo;
        String strPacketKey;
        int nTotalPacket;
        int nPacketCount;

        try {

            // ReadHeader yields text fields: [1] total data length, [2] fragment count, [3]
            // fragment number, [5] command, [6] sender id and [8] packet id, which is the
            // reassembly key. A datagram shorter than 48 bytes leaves some fields null, and the
            // parseInt calls then throw into the catch below.
            astrHeaderInfo = ReadHeader(byteReceivedData);
            int nDataLength = Integer.parseInt(astrHeaderInfo[1]);
            nTotalPacket = Integer.parseInt(astrHeaderInfo[2]);
            nPacketCount = Integer.parseInt(astrHeaderInfo[3]);
            strPacketKey = astrHeaderInfo[8];

            // 헤더의 패킷 수/순번/데이터 길이가 서로 맞지 않으면 무시
            if (nTotalPacket < 1 || nPacketCount < 1
                    || nPacketCount > nTotalPacket
                    || nTotalPacket > nDataLength
                    || (long) nDataLength > (long) nTotalPacket * 1152L) {
                // Example: 3 fragments may carry from 3 to 3456 bytes (3 * 1152). Three fragments
                // claiming 4000 bytes, or fragment 4 of 3, are dropped here.
                return;
            }

            // Also read by RequestLossPacket's worker thread, hence the ConcurrentHashMap.
            if (gdicReceivedData == null) {
                gdicReceivedData = new ConcurrentHashMap<String, P2PReceivedData>();
            }

            // For a known packet id, a fragment number beyond the stored array (sized from the
            // first fragment's count) is dropped. A slot that is already filled means a resend, so
            // PacketIndex counts each fragment number only once.
            if (gdicReceivedData.containsKey(strPacketKey) == true) {
                if (nPacketCount > gdicReceivedData.get(strPacketKey).Data.length) {
                    return;
                }
                // 재전송 패킷인 경우 저장을 하지 않음
                if (gdicReceivedData.get(strPacketKey).Data[nPacketCount - 1] == null) {
                    gdicReceivedData.get(strPacketKey).Data[nPacketCount - 1] = byteReceivedData;
                    gdicReceivedData.get(strPacketKey).PacketIndex++;

                }
            } else {
                // First fragment seen for this id: the array is sized from this header's fragment
                // count and the index starts at 1. The header strings are kept with the array for
                // the later unpacking.
                byte[][] byteTemp = new byte[nTotalPacket][];
                byteTemp[nPacketCount - 1] = byteReceivedData;

                P2PReceivedData tempP2PReceivedData = new P2PReceivedData(
                        byteTemp, 1, astrHeaderInfo);

                gdicReceivedData.put(strPacketKey, tempP2PReceivedData);
            }

            // The message is complete once PacketIndex reaches the fragment count. The entry is
            // removed before dispatch, so a late duplicate of any fragment starts a new entry
            // under the same id.
            if (gdicReceivedData.get(strPacketKey).PacketIndex >= nTotalPacket) {

                P2PReceivedData oP2PReceivedData = gdicReceivedData
                        .get(strPacketKey);
                gdicReceivedData.remove(strPacketKey);

                String strStringData;
                P2PClientInfo clientInfo;
                // Any complete message resets the sender's countdown that CheckConnectionList
                // lowers on each tick.
                connectedClient.InitConnectedCount(astrHeaderInfo[6]);

                // Dispatches on the command field. Codes 1001 to 1005 carry user data and loss
                // recovery; the 9000 codes carry the server and peer handshake and the
                // keep-alives. Any other code is ignored.
                switch (Integer.parseInt(astrHeaderInfo[5])) {
                // Text message: decoded and passed to the activity with what code 2, plus a log
                // line.
                case 1001:
                    strStringData = UnPackDataToString(
                            oP2PReceivedData.DataLength,
                            oP2PReceivedData.Data);
                    showMsg(strStringData);

                    showLog(String.format("#[%s]에서 메세지 수신",
                            astrHeaderInfo[6]));
                    break;

                // File transfer: after the file is written, replies 1005 with this packet id to
                // the sender, whose 1005 handler then drops the stored fragments.
                case 1002:
                    UnPackDataToFile(oP2PReceivedData.DataLength,
                            oP2PReceivedData.Data);
                    SendMessage(
                            connectedClient.GetClient(astrHeaderInfo[6])
                                    .Clone().Id, strPacketKey,
                            1005);

                    showLog(String.format("#%s에서 파일 수신", astrHeaderInfo[6]));
                    break;

                // Completion notice "packetId:total:clientId" from a sender. RequestLossPacket
                // answers on its own thread with a 1004 list if fragments of that packet are still
                // missing here.
                case 1003:
                    Log.e("P2P", "!@#!#!@#!@$!@$!$!@$!@$!@#!@$!@$!@   1003");
                    strStringData = UnPackDataToString(
                            oP2PReceivedData.DataLength,
                            oP2PReceivedData.Data);

                    clientInfo = connectedClient
                            .GetClient(astrHeaderInfo[6]).Clone();

                    if (clientInfo != null) {
                        RequestLossPacket(strStringData, astrHeaderInfo,
                                clientInfo);
                    }
                    break;

                // Loss report "packetId:n:n..." from a receiver. If SendPacket's map still holds
                // fragments for that id, the listed ones are resent. Example: "30005321:2:3"
                // resends fragments 2 and 3.
                case 1004:
                    strStringData = UnPackDataToString(
                            oP2PReceivedData.DataLength,
                            oP2PReceivedData.Data);

                    Log.e("P2P", " ----------------------------------------- "
                            + strStringData);
                    clientInfo = connectedClient
                            .GetClient(astrHeaderInfo[6]).Clone();

                    String[] astrLossPacketInfo = strStringData.split(":");

                    if (SendPacket.getSendPacketData().containsKey(
                            astrLossPacketInfo[0])) {
                        SendLossPacket(
                                SendPacket.getSendPacketData().get(
                                        astrLossPacketInfo[0]),
                                astrLossPacketInfo, clientInfo);
                    }

                    break;

                // Delivery confirmation: the payload is the packet id, and its stored fragments
                // are removed from SendPacket's map, so later 1004 reports for it resend nothing.
                case 1005:
                    strStringData = UnPackDataToString(
                            oP2PReceivedData.DataLength,
                            oP2PReceivedData.Data);

                    if (SendPacket.getSendPacketData().containsKey(
                            strStringData)) {
                        SendPacket.getSendPacketData().remove(strStringData);
                    }

                    break;

                /* 서버 연결 처리 명령 */
                case 9002: /*
                            * 서버에게 클라이언트의 연결정보를 보내고 정상적으로 연결
                            * 되었음을 수신
                            */
                    UnPackDataToString(oP2PReceivedData.DataLength,
                            oP2PReceivedData.Data);
                    // Answers the server with 9003 "OK" and raises status ConnectedServer.
                    byte[] byteSendData = "OK".getBytes();
                    byte[][] bytePacket = (byte[][]) PackPacket(gnClientId,
                            gstrClientIP, 9003,
                            byteSendData)[0];
                    SendServer(bytePacket);

                    showLog(gnClientId + ":연결 완료되었습니다.");
                    showStatus("ConnectedServer");
                    break;

                // Server reply to a lookup. "NoExist" anywhere in the text means no target;
                // otherwise "id:ip:port" is stored in requestClient as a direct "P" entry until
                // the peer handshake finishes.
                case 9005: /*
                            * 상대방 클라이언트(Targert)의 접속 정보를 요청하는
                            * 패킷 수신
                            */
                    strStringData = UnPackDataToString(
                            oP2PReceivedData.DataLength,
                            oP2PReceivedData.Data);

                    // 상대편에 대한 접속 정보가 없는 경우
                    if (strStringData.indexOf("NoExist") > -1) {
                        showStatus("NoTargetInfo");
                    } else {
                        // 반환된 결과(상대방ID:상대IP:상대PORT)
                        String[] astrTargetClientInfo = strStringData
                                .split(":");

                        clientInfo = new P2PClientInfo(
                                astrTargetClientInfo[0], astrTargetClientInfo[1]
                                        + ":" + astrTargetClientInfo[2], "P");

                        requestClient.AddClient(astrTargetClientInfo[0],
                                clientInfo);

                        showLog("#Target 정보 : " + strStringData);
                        showStatus("GetTargetInfo");
                    }

                    break;

                case 9006: // 상대방에서 연결 요청 받음
                    strStringData = UnPackDataToString(
                            oP2PReceivedData.DataLength,
                            oP2PReceivedData.Data);

                    // Payload fields are [0] peer id, [1] IP and [2] port. Fewer than three fields
                    // throws ArrayIndexOutOfBoundsException into the catch below.
                    clientInfo = new P2PClientInfo(strStringData.split(":")[0],
                            strStringData.split(":")[1] + ":"
                                    + strStringData.split(":")[2], "P");

                    requestClient.AddClient(strStringData.split(":")[0],
                            clientInfo);

                    byteSendData = "OK".getBytes();
                    bytePacket = (byte[][]) PackPacket(gnClientId, gstrClientIP,
                            9007, byteSendData)[0];

                    // Three by three gives nine separate 9007 sends, each on its own thread, with
                    // a 300 ms sleep after each, so this receive call blocks for about 2.7
                    // seconds.
                    for (int k = 0; k < 3; k++) {

                        for (int m = 0; m < 3; m++) {
                            SendClient(bytePacket, strStringData.split(":")[1],
                                    strStringData.split(":")[2]);

                            Thread.sleep(300);
                        }

                    }

                    showLog(String.format("#연결요청한 [%s]에게 연결초기화 전송", strStringData));
                    break;

                case 9007: // ACK 피드백
                    showLog(String.format("#[%s]에게 연결초기화 데이터 수신",
                            astrHeaderInfo[6]));
                    break;

                // Only a sender already pending in requestClient is answered with 9009 and moved
                // to connectedClient as a direct link.
                case 9008: // 연결 요청한 클라이언트에 연결 완료 전송
                    if (requestClient.ContainsClient(astrHeaderInfo[6])) {
                        byteSendData = "OK".getBytes();
                        bytePacket = (byte[][]) PackPacket(gnClientId,
                                gstrClientIP,
                                9009,
                                byteSendData)[0];
                        // Replies to the address saved from 9005 or 9006, because this method
                        // receives only the datagram bytes and not their source address.
                        String strClientIp = requestClient
                                .GetClient(astrHeaderInfo[6]).ClientIP;
                        SendClient(bytePacket, strClientIp.split(":")[0],
                                strClientIp.split(":")[1]);

                        clientInfo = requestClient
                                .GetClient(astrHeaderInfo[6]).Clone();
                        connectedClient.AddClient(astrHeaderInfo[6], clientInfo);
                        requestClient.RemoveClient(astrHeaderInfo[6]);

                        showLog(String.format("#[%s]에서 연결요청이 들어옴",
                                astrHeaderInfo[6]));
                    }

                    break;

                // Last step on the requesting side: the pending peer moves to connectedClient and
                // status ConnectedClient_P2P is raised, so after 9008 and 9009 both peers hold
                // each other as connected.
                case 9009: // ACK 피드백
                    if (requestClient.ContainsClient(astrHeaderInfo[6])) {
                        clientInfo = requestClient
                                .GetClient(astrHeaderInfo[6]).Clone();
                        connectedClient.AddClient(astrHeaderInfo[6], clientInfo);
                        requestClient.RemoveClient(astrHeaderInfo[6]);

                        showLog(String.format("#[%s]에서 연결완료 메세지 수신",
                                astrHeaderInfo[6]));
                        showStatus("ConnectedClient_P2P");
                    }

                    break;

                // Keep-alive over the direct path. The countdown was already reset above, and the
                // activity is told that the link type is P2P.
                case 9010:
                    showLog(String.format("#[%s]에서 연결유지 메세지 수신",
                            astrHeaderInfo[6]));
                    showMsg("ConnectType|`|P2P");
                    break;

                // Keep-alive relayed by the server; the activity is told that the link type is
                // Relay.
                case 9011:
                    showMsg("ConnectType|`|Relay");
                    showLog(String.format("#[%s]에서 연결유지 메세지 수신",
                            astrHeaderInfo[6]));
                    break;

                // The object taken from requestClient is itself marked "R" and moved to
                // connectedClient, without a copy.
                case 9012: // ACK Message

                    clientInfo = requestClient.GetClient(astrHeaderInfo[6]);
                    clientInfo.ConnectedType = "R";
                    connectedClient.AddClient(astrHeaderInfo[6], clientInfo);
                    requestClient.RemoveClient(astrHeaderInfo[6]);

                    showLog(String.format("#[%s]와 Relay 서버로 통", astrHeaderInfo[6]));
                    break;

                // A relay request arrives through the server. A pending sender is answered with
                // 9014 through the server, addressed by its id, and moved to connectedClient
                // marked "R".
                case 9013: // Relay 연결 요청
                    if (requestClient.ContainsClient(astrHeaderInfo[6])) {

                        byteSendData = "OK".getBytes();
                        bytePacket = (byte[][]) PackPacket(gnClientId,
                                gstrClientIP, 9014,
                                byteSendData,
                                Integer.parseInt(astrHeaderInfo[6]))[0];
                        SendServer(bytePacket);

                        clientInfo = requestClient.GetClient(
                                astrHeaderInfo[6]).Clone();
                        clientInfo.ConnectedType = "R";
                        Log.e("P2P", astrHeaderInfo[6]);
                        connectedClient.AddClient(astrHeaderInfo[6], clientInfo);
                        requestClient.RemoveClient(astrHeaderInfo[6]);

                        showLog(String.format("#[%s]에서 연결요청이 들어옴(Relay)",
                                astrHeaderInfo[6]));
                    }

                    break;

                // Relay acknowledgement: works like 9009 but marks the link "R" and raises
                // ConnectedClient_Relay.
                case 9014: // ACK Message
                    if (requestClient.ContainsClient(astrHeaderInfo[6])) {
                        clientInfo = requestClient
                                .GetClient(astrHeaderInfo[6]).Clone();
                        clientInfo.ConnectedType = "R";
                        connectedClient.AddClient(astrHeaderInfo[6], clientInfo);
                        requestClient.RemoveClient(astrHeaderInfo[6]);

                        showLog(String.format("#[%s]에서 연결완료 메세지 수신(Relay)",
                                astrHeaderInfo[6]));
                        showStatus("ConnectedClient_Relay");
                    }
                    break;
                }
            }

        } catch (OutOfMemoryError em) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + em.getStackTrace()[0].getMethodName() + "  ex:"
                        + em.getMessage());
            }
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }
    }

    /**
     * Picks the stored fragments named by the 1-based numbers in the loss report and resends them,
     * followed by a 1003 notice carrying the full fragment count so the receiver checks again.
     * Example: info ["30005321","2","3"] selects sendPacket[1] and sendPacket[2].
     */
    private void SendLossPacket(byte[][] sendPacket, String[] astrLossPacketInfo,
            P2PClientInfo clientInfo) {
        Log.e("P2P", "!@#!#!@#!@$!@$!$!@$!@$!@#!@$!@$!@   SendLossPacket");
        int nIndex;

        try {
            String strClientIP = clientInfo.ClientIP;

            byte[][] abyteLossPacket = new byte[astrLossPacketInfo.length - 1][];

            for (int i = 0; i < astrLossPacketInfo.length - 1; i++) {
                // A number of 0, or one above the stored count, throws and ends the whole resend.
                nIndex = Integer.parseInt(astrLossPacketInfo[i + 1]);

                abyteLossPacket[i] = new byte[sendPacket[nIndex - 1].length];

                abyteLossPacket[i] = sendPacket[nIndex - 1];

            }

            // Direct peers get the fragments at their "ip:port"; relay peers get them through the
            // server.
            if (clientInfo.ConnectedType.equals("P")) {
                SendClientWithCompleteMessage(abyteLossPacket,
                        strClientIP.split(":")[0], strClientIP.split(":")[1],
                        astrLossPacketInfo[0], sendPacket.length,
                        clientInfo.Id);
            } else {
                SendServerWithCompleteMessage(abyteLossPacket,
                        astrLossPacketInfo[0], sendPacket.length,
                        clientInfo.Id);
            }

        } catch (Exception e1) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e1.getStackTrace()[0].getMethodName() + "  ex:"
                        + e1.getMessage());
            }
        }
    }

    /**
     * Sends 1003 to clientId, which must be in connectedClient; the receiving side compares the
     * notice with its partial reassembly. Direct peers get it unicast, and relay peers get it
     * through the server with their numeric id as receiver.
     */
    public void SendCompleteMessage(String packetId, int packetTotalCount,
            String clientId) {
        String strSendData, strClientIP;
        byte[] byteSendData;
        byte[][] bytePacket;

        try {
            // Example: "30005321:3:7" tells client 7 that packet 30005321 had 3 fragments.
            strSendData = packetId + ":" + packetTotalCount + ":" + clientId;
            strClientIP = connectedClient.GetClient(clientId).ClientIP; /*
                                                                         * 연결된
                                                                         * Table
                                                                         * 에서 IP를
                                                                         * 받아옴
                                                                         */
            byteSendData = strSendData.getBytes("UTF-8");

            if (connectedClient.GetClient(clientId).ConnectedType.equals("P")) {
                bytePacket = (byte[][]) PackPacket(gnClientId, gstrClientIP,
                        1003, byteSendData)[0];
                SendClient(bytePacket, strClientIP.split(":")[0],
                        strClientIP.split(":")[1]);
                Log.e("P2P", "!!!!!!!! SendCompleteMessage Inner - " + packetId
                        + ":" + packetTotalCount + ":" + clientId);
            } else {
                bytePacket = (byte[][]) PackPacket(gnClientId, gstrClientIP,
                        1003, byteSendData,
                        Integer.parseInt(clientId))[0];
                SendServer(bytePacket);
            }

        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }

    }

    /**
     * On a new thread, looks up the partial reassembly for the packet id in the 1003 text and
     * lists each empty slot as a 1-based number, then sends "packetId:n:n" as 1004 to the notice's
     * sender. Nothing is sent when the id is not pending, which includes a message that was
     * already completed and removed.
     */
    public void RequestLossPacket(final String message, final String[] header,
            final P2PClientInfo p2pClientInfo) {

        try {
            Thread thread1 = new Thread(new Runnable() {
                public void run() {

                    String[] astrData = message.split(":");
                    String strCheckPacketId = astrData[0];
                    int nTotalPacketCount = Integer.parseInt(astrData[1]);
                    String strLossPacketNum = "";

                    if (gdicReceivedData.containsKey(strCheckPacketId)) {
                        P2PReceivedData tmpP2PReceivedData = gdicReceivedData
                                .get(strCheckPacketId);

                        if (tmpP2PReceivedData != null
                                && tmpP2PReceivedData.Data != null) {
                            // Checks only the slots that both sides count. Example: a notice
                            // saying 3, a stored array of 3 and an empty slot 2 yield
                            // "30005321:2".
                            int nCheckCount = Math.min(nTotalPacketCount,
                                    tmpP2PReceivedData.Data.length);
                            for (int i = 0; i < nCheckCount; i++) {
                                // A null slot and an empty array both count as missing.
                                if (tmpP2PReceivedData.Data[i] == null
                                        || tmpP2PReceivedData.Data[i].length <= 0) {
                                    if (strLossPacketNum.equals("")) {
                                        strLossPacketNum = Integer
                                                .toString(i + 1);
                                    } else {
                                        strLossPacketNum = strLossPacketNum
                                                + ":" + (i + 1);
                                    }
                                }
                            }
                        }
                    }

                    // An empty list means nothing is missing here, and no reply goes out.
                    if (strLossPacketNum.length() > 0) {
                        String strMessage = strCheckPacketId + ":"
                                + strLossPacketNum;

                        if (p2pClientInfo != null) {
                            SendMessage(p2pClientInfo.Id, strMessage,
                                    1004);
                            Log.i(AppConfig.Tag, strMessage);
                        }
                    }
                }
            });

            thread1.start();
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }
    }

    /**
     * 데이터를 파일로 생성한다.
     * 
     * @param nByteLength
     *            (데이터 길이)
     * @param byteReceivedData
     *            (수신한 파일 패킷)
     */
    public void UnPackDataToFile(int nByteLength, byte[][] byteReceivedData) {
        // The reassembled data holds a 4-byte info length L, then L bytes of "savePath:fileSize"
        // text, then the file bytes. Both lengths are checked against the buffer before copying.
        // Example: info "a.jpg:5000" has L = 10, so the file occupies bytes 14 to 5013.
        FileOutputStream fos = null;
        byte[] byteReceivedFile;
        byte[] byteFileInfoLength;
        int nFileInfoLength;
        byte[] byteFileInfo;

        try {
            byteReceivedFile = UnPackData(nByteLength, byteReceivedData);

            byteFileInfoLength = new byte[4];
            System.arraycopy(byteReceivedFile, 0, byteFileInfoLength, 0, 4);
            nFileInfoLength = Common.ByteToInt(byteFileInfoLength);
            // A negative length, or one that runs past the buffer, ends the method without writing
            // anything.
            if (nFileInfoLength < 0
                    || nFileInfoLength > byteReceivedFile.length - 4) {
                return;
            }
            byteFileInfo = new byte[nFileInfoLength];
            System.arraycopy(byteReceivedFile, 4, byteFileInfo, 0,
                    nFileInfoLength);
            // The info text is decoded with the default charset and split at ':' into the path and
            // a decimal size.
            String[] astrFileInfo = (new String(byteFileInfo)).split(":");
            String savePath = astrFileInfo[0];

            int nFileSize = Integer.parseInt(astrFileInfo[1]);
            if (nFileSize < 0
                    || nFileSize > byteReceivedFile.length - 4 - nFileInfoLength) {
                return;
            }

            byte[] byteFile = new byte[nFileSize];

            System.arraycopy(byteReceivedFile, 4 + nFileInfoLength, byteFile,
                    0, nFileSize);

            // GetFileInfo strips an inner header and returns the content together with a date
            // value and a 4-byte text field.
            Object[] objFileInfoData = GetFileInfo(byteFile);

            // openFileOutput writes into the app's private files directory under savePath;
            // MODE_PRIVATE replaces any earlier file with that name.
            fos = ctxActivity.openFileOutput(savePath, Context.MODE_PRIVATE);
            fos.write((byte[]) objFileInfoData[0]);
            fos.flush();

            // Reports "absolutePath:date:text" to the activity with what code 3.
            showFilePath(ctxActivity.getFileStreamPath(savePath) + ":"
                    + objFileInfoData[1] + ":"
                    + objFileInfoData[2]);

        } catch (NullPointerException en) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + en.getStackTrace()[0].getMethodName() + "  ex:"
                        + en.getMessage());
            }
        } catch (OutOfMemoryError em) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + em.getStackTrace()[0].getMethodName() + "  ex:"
                        + em.getMessage());
            }

            em.printStackTrace();
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        } finally {
            // Runs on every exit. On the early returns fos is still null, so nothing is closed.
            if (fos != null) {

                try {
                    fos.close();
                } catch (IOException e) {
                    if (AppConfig.Debuage) {
                        Log.e(AppConfig.Tag, getClass().getName() + " "
                                + e.getStackTrace()[0].getMethodName()
                                + "  ex:" + e.getMessage());
                    }
                } catch (Exception e) {
                    if (AppConfig.Debuage) {
                        Log.e(AppConfig.Tag, getClass().getName() + " "
                                + e.getStackTrace()[0].getMethodName()
                                + "  ex:" + e.getMessage());
                    }
                }

            }

        }
    }

    /**
     * 데이터를 해석하여 파일정보를 반환한다.
     * 
     * @param byteFileData
     *            (해제할 파일 데이터)
     * @return 해제한 파일 데이터, 파일 생성날짜, 카메라ID, 품질정보
     */
    private Object[] GetFileInfo(byte[] byteFileData) throws Exception {
        // The inner layout is a 4-byte header length H, an 8-byte value read as a long at offset
        // 4, 4 bytes of text at offset 12, and the content from offset H to the end. Example: H =
        // 16 in a 5000-byte array returns the last 4984 bytes. Exceptions are rethrown, so
        // UnPackDataToFile writes nothing.
        byte[] byteInfoLength;
        int nFileInfoLength;
        byte[] byteCreateDate;
        byte[] byteCamNQuality;
        byte[] byteNewFile;
        Object[] aobjReturn = new Object[3];

        try {
            byteInfoLength = new byte[4];
            System.arraycopy(byteFileData, 0, byteInfoLength, 0, 4);
            nFileInfoLength = Common.ByteToInt(byteInfoLength);
            byteCreateDate = new byte[8];
            System.arraycopy(byteFileData, 4, byteCreateDate, 0, 8);
            aobjReturn[1] = Long.toString(Common.ByteToLong(byteCreateDate));
            byteCamNQuality = new byte[4];
            System.arraycopy(byteFileData, 12, byteCamNQuality, 0, 4);
            aobjReturn[2] = new String(byteCamNQuality);
            byteNewFile = new byte[byteFileData.length - nFileInfoLength];
            System.arraycopy(byteFileData, nFileInfoLength, byteNewFile, 0,
                    byteNewFile.length);
            aobjReturn[0] = byteNewFile;
        } catch (Exception e) {
            throw e;
        }

        return aobjReturn;
    }

    /**
     * 수신받은 텍스트를 해석한다.
     * 
     * @param nByteLength
     *            (수신받은 데이터 길이 )
     * @param byteReceivedData
     *            (수신받은 데이터)
     * @return String
     */
    private String UnPackDataToString(int nByteLength, byte[][] byteReceivedData) {
        // Decodes with the platform default charset, which is UTF-8 on Android and matches the
        // UTF-8 encoding in SendMessage.
        return (new String(UnPackData(nByteLength, byteReceivedData)));
    }

    /**
     * 수신받은 패킷을 해석한다.
     * 
     * @param nByteLength
     *            (수신받은 데이터 길이 )
     * @param byteReceivedData
     *            (수신받은 데이터)
     * @return Packet에 담겨 있는 System Data를 제외한 순수 Message 부분
     */
    private byte[] UnPackData(int nByteLength, byte[][] byteReceivedData) {

        // Copies each fragment's payload, found after its 48 header bytes, into one buffer of the
        // total length. nByteLength counts down by 1152 for each full fragment. Example: 3000
        // bytes in 3 fragments copies 1152 bytes (1848 left), then 1152 (696 left), then the final
        // 696.
        byte[] byteData = null;
        int nHeaderLength = 48; /* 유니캐스트 계열 명령코드의 패킷 헤더 사이즈 */
        int nLength;
        int nIdx = 0, i = 0;
        int nTotalLength = nByteLength;

        try {
            byteData = new byte[nByteLength];

            for (byte[] bytePacket : byteReceivedData) {

                if (nByteLength <= 1152) {
                    nLength = nByteLength;
                } else {
                    nLength = (1200 - nHeaderLength);
                    nByteLength -= 1152;
                }

                // 수신하지 못한 패킷은 앞뒤 패킷으로 대체
                if (bytePacket == null) {
                    bytePacket = CreateLossPacket(nTotalLength, i,
                            byteReceivedData);
                }

                System.arraycopy(bytePacket, nHeaderLength, byteData, nIdx,
                        nLength);
                // The write position advances by this fragment's own payload size, so each payload
                // lands directly after the previous one.
                nIdx += bytePacket.length - nHeaderLength;
                i++;

            }
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }

        return byteData;
    }

    /**
     * Builds a replacement for the missing fragment at index from the nearest received fragment
     * before it and the nearest one after it. With only one neighbour, that neighbour's first
     * bytes are copied. With both, the first half comes from the earlier fragment and the rest
     * from the later one, starting past its 48-byte header. Example: a middle slot gets 1200
     * bytes, 600 from each side.
     */
    private byte[] CreateLossPacket(int nTotalLength, int index,
            byte[][] byteReceivedData) {
        byte[] bytePreData = null;
        byte[] byteNextData = null;
        byte[] byteReturnData = null;
        try {
            int nPacketLength;

            // The last slot's length is derived from the total length and the index; every other
            // slot uses 1200 bytes.
            if ((byteReceivedData.length - 1) == index) {
                nPacketLength = nTotalLength - ((index - 1) * 1200);
            } else {
                nPacketLength = 1200;
            }

            byteReturnData = new byte[nPacketLength];

            for (int i = index - 1; i >= 0; i--) {

                if (byteReceivedData[i] != null) {
                    bytePreData = byteReceivedData[i];
                    break;
                }

            }

            for (int i = index + 1; i < byteReceivedData.length; i++) {
                if (byteReceivedData[i] != null) {
                    byteNextData = byteReceivedData[i];
                    break;
                }

            }

            // With no received neighbour at all, the zero-filled array is returned as it is.
            if (bytePreData != null || byteNextData != null) {

                if (bytePreData == null) {
                    System.arraycopy(byteNextData, 0, byteReturnData, 0,
                            nPacketLength);
                } else if (byteNextData == null) {
                    System.arraycopy(bytePreData, 0, byteReturnData, 0,
                            nPacketLength);
                } else {

                    int nCopyLength = Math.round(nPacketLength / 2);

                    System.arraycopy(bytePreData, 0, byteReturnData, 0,
                            nCopyLength);
                    System.arraycopy(byteNextData, 48, byteReturnData,
                            nCopyLength, nPacketLength - nCopyLength);
                }
            }
        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }

        return byteReturnData;
    }

    /**
     * Header 영역을 구분
     * 
     * @param byteReceivedData
     */
    public String[] ReadHeader(byte[] byteReceivedData) {
        // Slices the first 48 bytes at fixed offsets 0, 1, 5, 9, 13, 28, 32, 36, 40 and 44,
        // matching PackPacket's layout. Ints are decoded by Common.ByteToInt and turned into
        // decimal text; field 4 keeps the IP's padding spaces.
        String[] astrReturn = null;
        int nIdx = 0;
        byte[] byteStartChar;
        byte[] byteDataLength;
        byte[] byteTotalPackets;
        byte[] byteCountPackets;
        byte[] byteSendIP;
        byte[] byteCommand;
        byte[] byteClientId;
        byte[] byteReceiverId;
        byte[] bytePacketId;
        byte[] byteHeaderSize;

        try {

            // The array is allocated before any copy, so a short datagram returns an array whose
            // later entries stay null, not a null result.
            astrReturn = new String[10];

            byteStartChar = new byte[1];
            byteDataLength = new byte[4];
            byteTotalPackets = new byte[4];
            byteCountPackets = new byte[4];
            byteSendIP = new byte[15];
            byteCommand = new byte[4];
            byteClientId = new byte[4];
            byteReceiverId = new byte[4];
            bytePacketId = new byte[4];
            byteHeaderSize = new byte[4];

            System.arraycopy(byteReceivedData, 0, byteStartChar, 0,
                    1);
            nIdx += 1;
            System.arraycopy(byteReceivedData, nIdx, byteDataLength, 0,
                    4);
            nIdx += 4;
            System.arraycopy(byteReceivedData, nIdx, byteTotalPackets, 0,
                    4);
            nIdx += 4;
            System.arraycopy(byteReceivedData, nIdx, byteCountPackets, 0,
                    4);
            nIdx += 4;
            System.arraycopy(byteReceivedData, nIdx, byteSendIP, 0,
                    15);
            nIdx += 15;
            System.arraycopy(byteReceivedData, nIdx, byteCommand, 0,
                    4);
            nIdx += 4;
            System.arraycopy(byteReceivedData, nIdx, byteClientId, 0,
                    4);
            nIdx += 4;
            System.arraycopy(byteReceivedData, nIdx, byteReceiverId, 0,
                    4);
            nIdx += 4;
            System.arraycopy(byteReceivedData, nIdx, bytePacketId, 0,
                    4);
            nIdx += 4;
            System.arraycopy(byteReceivedData, nIdx, byteHeaderSize, 0,
                    4);

            astrReturn[0] = new String(byteStartChar);
            astrReturn[1] = Integer.toString(Common
                    .ByteToInt(byteDataLength));
            astrReturn[2] = Integer.toString(Common
                    .ByteToInt(byteTotalPackets));
            astrReturn[3] = Integer.toString(Common
                    .ByteToInt(byteCountPackets));
            astrReturn[4] = new String(byteSendIP);
            astrReturn[5] = Integer.toString(Common
                    .ByteToInt(byteCommand));
            astrReturn[6] = Integer.toString(Common
                    .ByteToInt(byteClientId));
            astrReturn[7] = Integer.toString(Common
                    .ByteToInt(byteReceiverId));
            astrReturn[8] = Integer.toString(Common
                    .ByteToInt(bytePacketId));
            astrReturn[9] = Integer.toString(Common
                    .ByteToInt(byteHeaderSize));

        } catch (Exception ex) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + ex.getStackTrace()[0].getMethodName() + "  ex:"
                        + ex.getMessage());
            }
        }

        return astrReturn;
    }

    /**
     * 해당 경로의 파일을 읽어서 byte[]형태로 반환한다.
     * 
     * @param strFilePath
     *            (읽을 파일의 경로)
     * @return file data
     */
    public byte[] readFile(String strFilePath) {
        // Splits the path at its last '/', requires that folder to exist, then reads available()
        // bytes in a single read. A path without '/' throws inside substring and returns null; a
        // path such as "/a" gives an empty folder part and also returns null.
        byte[] abyteReturn = null;
        String sFile;

        try {
            String strPath = strFilePath.substring(0,
                    strFilePath.lastIndexOf("/"));
            String strFileName = strFilePath.substring(strFilePath
                    .lastIndexOf("/") + 1);

            if (strPath != null && strPath.length() > 0) {
                File oFolder = new File(strPath);

                if (oFolder != null && oFolder.exists()
                        && oFolder.isDirectory()) {
                    sFile = strPath + "/" + strFileName;

                    try {
                        FileInputStream oInputStream = new FileInputStream(
                                sFile);

                        int nCount = oInputStream.available();
                        // An empty file leaves the result null.
                        if (nCount > 0) {
                            abyteReturn = new byte[nCount];
                            oInputStream.read(abyteReturn);
                        }

                        if (oInputStream != null) {
                            oInputStream.close();
                            oInputStream = null;
                        }
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }

        return abyteReturn;
    }

    /**
     * Posts str to gHandler with what = 1 (a log line). Message.obtain sets the target, so
     * sendToTarget delivers it on the handler's thread.
     */
    public void showLog(String str) {
        Message mess = Message.obtain(gHandler);
        mess.what = 1;
        mess.obj = String.valueOf(str);
        mess.sendToTarget();
    }

    /**
     * what = 2: message text, also used for the "ConnectType|`|..." notices from the keep-alive
     * handlers.
     */
    public void showMsg(String str) {
        Message mess = Message.obtain(gHandler);
        mess.what = 2;
        mess.obj = String.valueOf(str);
        mess.sendToTarget();
    }

    /**
     * what = 3: the "path:date:text" of a received file.
     */
    public void showFilePath(String str) {
        Message mess = Message.obtain(gHandler);
        mess.what = 3;
        mess.obj = String.valueOf(str);
        mess.sendToTarget();
    }

    /**
     * what = 4: status keywords such as ConnectedServer, GetTargetInfo, NoTargetInfo,
     * ConnectedClient_P2P and ConnectedClient_Relay.
     */
    public void showStatus(String str) {
        Message mess = Message.obtain(gHandler);
        mess.what = 4;
        mess.obj = String.valueOf(str);
        mess.sendToTarget();
    }

    /**
     * Stops the timer and closes both sockets. All steps share one try, so the first failure skips
     * every step after it. Closing dsServerSocket also makes any receive blocked on it throw a
     * SocketException.
     */
    public void Terminate() {
        try {
            tmrTask.cancel();
            if (tmrTask != null) {
                tmrTask = null;
            }

            tmrAlive.cancel();
            tmrAlive.purge();
            if (tmrAlive != null) {
                tmrAlive = null;
            }

            dsServerSocket.close();
            dsServerSocket = null;

            dsClientSocket.disconnect();
            dsClientSocket.close();
            dsClientSocket = null;

            this.finalize();
            System.gc();
        } catch (Throwable e) {
            if (AppConfig.Debuage) {
                Log.e(AppConfig.Tag, getClass().getName() + " "
                        + e.getStackTrace()[0].getMethodName() + "  ex:"
                        + e.getMessage());
            }
        }
    }

}
