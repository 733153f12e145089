// Stands in for the P2P side the app talks to over UDP: the rendezvous/relay server (AppConfig.ServerHost:
// ServerPort, handed out by the web service as the screens' P2PUrl/P2PPort) and the agent programs (PC agent,
// mobile agent) that own the screens. Loopback only (127.0.0.1). It speaks the app's packet layout
// (p2p.P2PData PackPacket/ReadHeader: 48-byte header, little-endian ints, at most 1152 payload bytes a datagram).
//  - Server: 9001 registers the sender at the datagram's source and answers 9002; 9004 "<id>" answers 9005
//    "<id>:<ip>:<port>" (a registered client: its source, and that client gets 9006 "<asker>:<ip>:<port>";
//    otherwise a stand-in agent for that id, on its own UDP port); a packet whose receiver is another
//    registered client is forwarded unchanged (relay); one whose receiver is a stand-in agent is handed to it.
//  - Agent (one per agent screen id asked for): 9008 -> 9009 (direct link), 9013 via the server -> 9014
//    (relay link), keep-alive 9010/9011 every 2 s, GetImage -> a 1002 file message with a fresh JPEG of
//    standin.AgentScreen and a fresh stamp (followed by 1003; 1004 resends, 1005 forgets), GetMultiScreenList,
//    CheckConnection, SelectScreen, ImageQuality, HomeAutomation, SendMessageFromViewer (sent on to every
//    other connected viewer as GetMessageFromServer), SendAlert, DisconnectClient; GetViewerCount on (dis)connects.
// Each agent's state is public through agent(id) for tests.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class P2PPeer
{
	static final String SEP = "|`|";
	static final int HEADER = 48;
	static final int FRAGMENT = 1152;
	static final String HOST = "127.0.0.1";

	/** Packet ids of everything sent here; the viewer keys its reassembly by packet id alone. */
	private static final AtomicInteger packetIds = new AtomicInteger(1000000 + new Random().nextInt(1000000));

	private final DatagramSocket socket;
	private final Map<String, InetSocketAddress> clients = new ConcurrentHashMap<String, InetSocketAddress>();
	private final Map<String, Agent> agents = new ConcurrentHashMap<String, Agent>();
	private final Map<String, String> agentKeys = new ConcurrentHashMap<String, String>();
	private final Reassembly serverInbox = new Reassembly();
	private final Timer keepAlive = new Timer("P2PPeer-alive", true);
	private volatile boolean running = true;

	private P2PPeer(int port) throws IOException
	{
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), port));
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				receiveLoop(socket, null);
			}
		}, "P2PPeer-server");
		t.setDaemon(true);
		t.start();
		keepAlive.schedule(new TimerTask() {
			public void run()
			{
				for (Agent a : agents.values())
					a.sendAlive();
			}
		}, 2000, 2000);
	}

	/** Binds 127.0.0.1:port (0 = a free port) and starts serving. */
	public static P2PPeer start(int port) throws IOException
	{
		return new P2PPeer(port);
	}

	public int port()
	{
		return socket.getLocalPort();
	}

	public void stop()
	{
		running = false;
		keepAlive.cancel();
		socket.close();
		for (Agent a : agents.values())
			a.socket.close();
	}

	/** The agent key (AgentScreen picture) of an agent screen id; without it the id itself is used. */
	public void setAgentKey(String agentScreenId, String agentKey)
	{
		agentKeys.put(agentScreenId, agentKey);
		Agent a = agents.get(agentScreenId);
		if (a != null)
			a.agentKey = agentKey;
	}

	/** The stand-in agent for an agent screen id, or null when no viewer asked for it yet. */
	public Agent agent(String agentScreenId)
	{
		return agents.get(agentScreenId);
	}

	/** Ids registered with 9001. */
	public Set<String> clients()
	{
		return new TreeSet<String>(clients.keySet());
	}

	// ------------------------------------------------------------------------------------------
	// packets

	/** One datagram's header fields (P2PData.ReadHeader) and its payload fragment. */
	static final class Packet
	{
		int length, total, index, command, sender, receiver, packetId;
		byte[] fragment;
		byte[] raw;
		InetSocketAddress from;

		static Packet parse(byte[] raw, InetSocketAddress from)
		{
			if (raw.length < HEADER)
				return null;
			ByteBuffer b = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
			Packet p = new Packet();
			p.length = b.getInt(1);
			p.total = b.getInt(5);
			p.index = b.getInt(9);
			p.command = b.getInt(28);
			p.sender = b.getInt(32);
			p.receiver = b.getInt(36);
			p.packetId = b.getInt(40);
			p.fragment = Arrays.copyOfRange(raw, HEADER, raw.length);
			p.raw = raw;
			p.from = from;
			if (p.total < 1 || p.index < 1 || p.index > p.total || p.length < 0 || (long) p.length > (long) p.total * FRAGMENT)
				return null;
			return p;
		}
	}

	/** A complete message. */
	static final class Message
	{
		int command, sender, receiver, packetId;
		byte[] data;
		InetSocketAddress from;

		String text()
		{
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** Fragments by source and packet id until all have arrived. */
	static final class Reassembly
	{
		private final Map<String, byte[][]> pending = new LinkedHashMap<String, byte[][]>() {
			protected boolean removeEldestEntry(Map.Entry<String, byte[][]> eldest)
			{
				return size() > 64;
			}
		};

		synchronized Message add(Packet p)
		{
			String key = p.from + "/" + p.sender + "/" + p.packetId;
			byte[][] parts = pending.get(key);
			if (parts == null || parts.length != p.total)
			{
				parts = new byte[p.total][];
				pending.put(key, parts);
			}
			parts[p.index - 1] = p.fragment;
			for (byte[] part : parts)
				if (part == null)
					return null;
			pending.remove(key);
			byte[] data = new byte[p.length];
			int at = 0;
			for (byte[] part : parts)
			{
				int n = Math.min(part.length, data.length - at);
				System.arraycopy(part, 0, data, at, n);
				at += n;
			}
			Message m = new Message();
			m.command = p.command;
			m.sender = p.sender;
			m.receiver = p.receiver;
			m.packetId = p.packetId;
			m.data = data;
			m.from = p.from;
			return m;
		}
	}

	/** The datagrams of one message (P2PData.PackPacket layout). */
	static byte[][] pack(int command, int sender, int receiver, int packetId, byte[] data)
	{
		int total = Math.max(1, (data.length + FRAGMENT - 1) / FRAGMENT);
		byte[][] out = new byte[total][];
		byte[] ip = String.format("%-15s", HOST).getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < total; i++)
		{
			int from = i * FRAGMENT;
			int n = Math.min(FRAGMENT, data.length - from);
			ByteBuffer b = ByteBuffer.allocate(HEADER + n).order(ByteOrder.LITTLE_ENDIAN);
			b.put((byte) '#').putInt(data.length).putInt(total).putInt(i + 1).put(ip)
					.putInt(command).putInt(sender).putInt(receiver).putInt(packetId).putInt(HEADER);
			b.put(data, from, n);
			out[i] = b.array();
		}
		return out;
	}

	static int nextPacketId()
	{
		return packetIds.incrementAndGet() & 0x7fffffff;
	}

	static void send(DatagramSocket s, InetSocketAddress to, byte[][] datagrams)
	{
		if (to == null)
			return;
		try
		{
			for (byte[] d : datagrams)
				s.send(new DatagramPacket(d, d.length, to));
		}
		catch (IOException e)
		{
			// the socket was closed by stop()
		}
	}

	static byte[] utf8(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String endpoint(InetSocketAddress a)
	{
		return a.getAddress().getHostAddress() + ":" + a.getPort();
	}

	private void receiveLoop(DatagramSocket s, Agent agent)
	{
		byte[] buf = new byte[65536];
		while (running && !s.isClosed())
		{
			try
			{
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				s.receive(dp);
				Packet p = Packet.parse(Arrays.copyOf(dp.getData(), dp.getLength()), (InetSocketAddress) dp.getSocketAddress());
				if (p == null)
					continue;
				if (agent == null)
					onServerPacket(p);
				else
				{
					Message m = agent.inbox.add(p);
					if (m != null)
						agent.onMessage(m, false);
				}
			}
			catch (IOException e)
			{
				// closed
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// server part

	private void onServerPacket(Packet p)
	{
		String sender = Integer.toString(p.sender);
		String receiver = Integer.toString(p.receiver);
		if (p.receiver != p.sender && clients.containsKey(receiver))
		{
			// relay between two registered clients: the datagram goes on unchanged
			send(socket, clients.get(receiver), new byte[][] { p.raw });
			return;
		}
		Message m = serverInbox.add(p);
		if (m == null)
			return;
		if (p.receiver != p.sender)
		{
			Agent a = agents.get(receiver);
			if (a != null)
				a.onMessage(m, true);
			return;
		}
		switch (m.command)
		{
		case 9001: // register at the datagram's source
			clients.put(sender, m.from);
			send(socket, m.from, pack(9002, 0, m.sender, nextPacketId(), utf8("OK")));
			break;
		case 9004: // where is <target>?
			String target = m.text().trim();
			InetSocketAddress asker = clients.containsKey(sender) ? clients.get(sender) : m.from;
			if (clients.containsKey(target) && !target.equals(sender))
			{
				InetSocketAddress t = clients.get(target);
				send(socket, t, pack(9006, 0, Integer.parseInt(target), nextPacketId(), utf8(sender + ":" + endpoint(asker))));
				send(socket, asker, pack(9005, 0, m.sender, nextPacketId(), utf8(target + ":" + endpoint(t))));
			}
			else if (target.matches("-?\\d+"))
			{
				Agent a = agentFor(target);
				if (a == null)
				{
					send(socket, asker, pack(9005, 0, m.sender, nextPacketId(), utf8(target + ":NoExist")));
					break;
				}
				a.requested(sender, asker);
				send(socket, asker, pack(9005, 0, m.sender, nextPacketId(), utf8(target + ":" + HOST + ":" + a.socket.getLocalPort())));
			}
			else
			{
				send(socket, asker, pack(9005, 0, m.sender, nextPacketId(), utf8(target + ":NoExist")));
			}
			break;
		default: // 9003 acknowledgements and anything else addressed to the server itself
			break;
		}
	}

	private synchronized Agent agentFor(String id)
	{
		Agent a = agents.get(id);
		if (a == null && running)
		{
			try
			{
				a = new Agent(id, agentKeys.containsKey(id) ? agentKeys.get(id) : id);
			}
			catch (IOException e)
			{
				return null;
			}
			agents.put(id, a);
		}
		return a;
	}

	// ------------------------------------------------------------------------------------------
	// agent part

	/** One stand-in agent screen: its own UDP socket for direct links, its screens and what viewers asked of it. */
	public class Agent
	{
		final String id;
		volatile String agentKey;
		final DatagramSocket socket;
		final Reassembly inbox = new Reassembly();

		private final List<String> screens = Collections.unmodifiableList(Arrays.asList("Monitor01", "Camera01"));
		private int selected = 0;
		private boolean highQuality = false;
		private String lastHomeAutomation = null;
		private final List<String> homeAutomation = new ArrayList<String>();
		private final List<String> alerts = new ArrayList<String>();
		private final List<String> chat = new ArrayList<String>();
		private final List<String> messages = new ArrayList<String>();
		private final List<String> files = new ArrayList<String>();
		private int imagesSent = 0;

		/** viewer id -> address it asked from (9006 side) */
		private final Map<String, InetSocketAddress> requested = new LinkedHashMap<String, InetSocketAddress>();
		/** viewer id -> link */
		private final Map<String, Link> connected = new LinkedHashMap<String, Link>();
		/** sent file messages by packet id, for 1004 resends */
		private final Map<Integer, byte[][]> sentFiles = new LinkedHashMap<Integer, byte[][]>() {
			protected boolean removeEldestEntry(Map.Entry<Integer, byte[][]> eldest)
			{
				return size() > 20;
			}
		};

		Agent(String id, String agentKey) throws IOException
		{
			this.id = id;
			this.agentKey = agentKey;
			socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), 0));
			final Agent self = this;
			Thread t = new Thread(new Runnable() {
				public void run()
				{
					receiveLoop(socket, self);
				}
			}, "P2PPeer-agent-" + id);
			t.setDaemon(true);
			t.start();
		}

		public String getId()
		{
			return id;
		}

		public String getAgentKey()
		{
			return agentKey;
		}

		public List<String> getScreens()
		{
			return screens;
		}

		public synchronized String getSelectedScreen()
		{
			return screens.get(selected);
		}

		public synchronized int getSelectedIndex()
		{
			return selected;
		}

		public synchronized boolean isHighQuality()
		{
			return highQuality;
		}

		public synchronized String getLastHomeAutomation()
		{
			return lastHomeAutomation;
		}

		public synchronized List<String> getHomeAutomation()
		{
			return new ArrayList<String>(homeAutomation);
		}

		/** What followed "SendAlert|`|": the viewer id (notice), "Text|`|<text>" or "Audio|`|<url>". */
		public synchronized List<String> getAlerts()
		{
			return new ArrayList<String>(alerts);
		}

		/** Chat lines as "<sender>|`|<text>". */
		public synchronized List<String> getChat()
		{
			return new ArrayList<String>(chat);
		}

		/** Every text message (1001) received, in order. */
		public synchronized List<String> getMessages()
		{
			return new ArrayList<String>(messages);
		}

		/** Names of files (1002) received. */
		public synchronized List<String> getFiles()
		{
			return new ArrayList<String>(files);
		}

		public synchronized int getImagesSent()
		{
			return imagesSent;
		}

		/** Connected viewer ids. */
		public synchronized Set<String> getViewers()
		{
			return new TreeSet<String>(connected.keySet());
		}

		/** "P" (direct) or "R" (through the server) for a connected viewer, else null. */
		public synchronized String getConnectionType(String viewerId)
		{
			Link l = connected.get(viewerId);
			return l == null ? null : l.type;
		}

		/** The server told this agent that viewer asks for it (what 9006 does for a real agent). */
		synchronized void requested(String viewerId, InetSocketAddress address)
		{
			requested.put(viewerId, address);
			send(socket, address, pack(9007, Integer.parseInt(id), Integer.parseInt(id), nextPacketId(), utf8("OK")));
		}

		synchronized void onMessage(Message m, boolean relayed)
		{
			String viewer = Integer.toString(m.sender);
			switch (m.command)
			{
			case 9008: // direct connect
				if (requested.containsKey(viewer))
				{
					InetSocketAddress address = requested.remove(viewer);
					connected.put(viewer, new Link(address, "P"));
					sendTo(viewer, 9009, utf8("OK"));
					sendViewerCount();
				}
				break;
			case 9013: // connect through the server
				if (requested.containsKey(viewer))
				{
					InetSocketAddress address = requested.remove(viewer);
					connected.put(viewer, new Link(address, "R"));
					sendTo(viewer, 9014, utf8("OK"));
					sendViewerCount();
				}
				break;
			case 1001:
				onText(viewer, m.text());
				break;
			case 1002:
				onFile(viewer, m);
				break;
			case 1004: // "<pid>:<i>:<j>..." fragments the viewer lacks
				String[] lost = m.text().trim().split(":");
				byte[][] sent = sentFiles.get(Integer.valueOf(lost[0]));
				if (sent != null)
				{
					List<byte[]> again = new ArrayList<byte[]>();
					for (int i = 1; i < lost.length; i++)
					{
						int n = Integer.parseInt(lost[i]);
						if (n >= 1 && n <= sent.length)
							again.add(sent[n - 1]);
					}
					sendRaw(viewer, again.toArray(new byte[0][]));
					sendTo(viewer, 1003, utf8(lost[0] + ":" + sent.length + ":" + viewer));
				}
				break;
			case 1005: // the viewer has the file
				sentFiles.remove(Integer.valueOf(m.text().trim()));
				break;
			default: // 9007, keep-alive 9010/9011, 1003
				break;
			}
		}

		private void onText(String viewer, String text)
		{
			messages.add(text);
			String[] f = text.split("\\|`\\|", -1);
			String command = f[0];
			if (command.equals("GetImage"))
			{
				sendImage(viewer);
			}
			else if (command.equals("GetMultiScreenList"))
			{
				StringBuilder sb = new StringBuilder("GetMultiScreenList");
				for (String s : screens)
					sb.append(SEP).append(s);
				sendTo(viewer, 1001, utf8(sb.toString()));
			}
			else if (command.equals("CheckConnection"))
			{
				sendTo(viewer, 1001, utf8("CheckConnection" + SEP + "OK"));
			}
			else if (command.equals("SelectScreen") && f.length > 2)
			{
				int i = screens.indexOf(f[2]);
				if (i >= 0)
					selected = i;
			}
			else if (command.equals("ImageQuality") && f.length > 1)
			{
				highQuality = f[1].equals("High");
			}
			else if (command.equals("HomeAutomation") && f.length > 1)
			{
				lastHomeAutomation = f[1];
				homeAutomation.add(f[1]);
			}
			else if (command.equals("SendMessageFromViewer") && f.length > 2)
			{
				String line = text.substring(command.length() + SEP.length());
				chat.add(line);
				// as P2PClient.SendMessageToViewer: the viewer named in the sender's "(id)" is left out
				String sender = f[1].indexOf('(') > 0 ? f[1].split("\\(")[1].replace(")", "") : "";
				for (String v : new ArrayList<String>(connected.keySet()))
					if (!v.equals(sender))
						sendTo(v, 1001, utf8("GetMessageFromServer" + SEP + line));
			}
			else if (command.equals("SendAlert") && f.length > 1)
			{
				alerts.add(text.substring(command.length() + SEP.length()));
			}
			else if (command.equals("DisconnectClient"))
			{
				connected.remove(viewer);
				requested.remove(viewer);
				sendViewerCount();
			}
		}

		private void onFile(String viewer, Message m)
		{
			try
			{
				ByteBuffer b = ByteBuffer.wrap(m.data).order(ByteOrder.LITTLE_ENDIAN);
				int infoLength = b.getInt(0);
				String info = new String(m.data, 4, infoLength, StandardCharsets.UTF_8);
				files.add(info.split(":")[0]);
			}
			catch (RuntimeException e)
			{
				files.add("?");
			}
			sendTo(viewer, 1005, utf8(Integer.toString(m.packetId)));
		}

		/** A 1002 file message: file = int32 16, int64 stamp (yyMMddHHmmss), 4-byte option, JPEG. */
		private void sendImage(String viewer)
		{
			byte[] jpeg;
			try
			{
				jpeg = AgentScreen.jpeg(agentKey, selected, highQuality);
			}
			catch (RuntimeException e)
			{
				jpeg = null;
			}
			if (jpeg == null)
			{
				sendTo(viewer, 1001, utf8("CaptureError"));
				return;
			}
			long stamp = Long.parseLong(new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
			String option = option();
			byte[] file = ByteBuffer.allocate(16 + jpeg.length).order(ByteOrder.LITTLE_ENDIAN)
					.putInt(16).putLong(stamp).put(option.getBytes(StandardCharsets.US_ASCII)).put(jpeg).array();
			byte[] info = utf8("P2P_" + id + ".jpg:" + file.length);
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			payload.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(info.length).array(), 0, 4);
			payload.write(info, 0, info.length);
			payload.write(file, 0, file.length);

			Link l = connected.get(viewer);
			if (l == null)
				return;
			int packetId = nextPacketId();
			byte[][] datagrams = pack(1002, Integer.parseInt(id), l.type.equals("P") ? Integer.parseInt(id) : Integer.parseInt(viewer), packetId,
					payload.toByteArray());
			sentFiles.put(packetId, datagrams);
			sendRaw(viewer, datagrams);
			imagesSent++;
			sendTo(viewer, 1003, utf8(packetId + ":" + datagrams.length + ":" + viewer));
		}

		/** The frame option of the current screen: its first letter, its number in two digits, H or N. */
		synchronized String option()
		{
			String name = screens.get(selected);
			String digits = name.replaceAll("\\D", "");
			return name.charAt(0) + String.format("%2s", digits.length() > 2 ? digits.substring(digits.length() - 2) : digits).replace(' ', '0')
					+ (highQuality ? "H" : "N");
		}

		private void sendViewerCount()
		{
			for (String v : new ArrayList<String>(connected.keySet()))
				sendTo(v, 1001, utf8("GetViewerCount" + SEP + connected.size()));
		}

		synchronized void sendAlive()
		{
			for (Map.Entry<String, Link> e : connected.entrySet())
				sendTo(e.getKey(), e.getValue().type.equals("P") ? 9010 : 9011, utf8("Alive"));
		}

		/** Direct links go from this agent's socket (receiver field = own id, as PackPacket does);
		 *  relay links go out of the server's socket with the viewer as receiver. */
		private void sendTo(String viewer, int command, byte[] data)
		{
			Link l = connected.get(viewer);
			if (l == null)
				return;
			int self = Integer.parseInt(id);
			sendRaw(viewer, pack(command, self, l.type.equals("P") ? self : Integer.parseInt(viewer), nextPacketId(), data));
		}

		private void sendRaw(String viewer, byte[][] datagrams)
		{
			Link l = connected.get(viewer);
			if (l == null)
				return;
			if (l.type.equals("P"))
				send(socket, l.address, datagrams);
			else
				send(P2PPeer.this.socket, clients.containsKey(viewer) ? clients.get(viewer) : l.address, datagrams);
		}
	}

	static final class Link
	{
		final InetSocketAddress address;
		final String type;

		Link(InetSocketAddress address, String type)
		{
			this.address = address;
			this.type = type;
		}
	}
}
