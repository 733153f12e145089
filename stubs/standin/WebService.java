// Stands in for the app's web service on this machine (loopback only, JDK HTTP server): the MT/PV endpoint
// POST /Service.aspx (AppConfig.srtDomain[1]), the web root AppConfig.srtDomain[0] (audio upload at
// VersionInfo.UploadUrl, user-guide and other pages, uploaded files) and the Relay2 frame store
// GET /Relay2/<AgentKey>.jpg (thumbnail JPEG) and /Relay2/<AgentKey>_S.jpg (16-byte header + JPEG), drawn from
// the camera and quality the P2P peer's agent keeps for that screen (screen 0, normal, until a viewer asks for it).
// State and answers: WebServiceState, seeded from seed.json (class path or stubs/standin/seed.json).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebService
{
	public final WebServiceState state;
	private final HttpServer server;
	/** Last Relay2 frame stamp per agent key, so every frame gets a newer one. */
	private final Map<String, Date> stamps = new ConcurrentHashMap<>();
	private volatile P2PPeer peer;

	private WebService(HttpServer server) throws Exception
	{
		this.server = server;
		state = new WebServiceState(Seed(), "http://127.0.0.1:" + port());
	}

	/** Starts on 127.0.0.1:port (0 = a free port). */
	public static WebService start(int port) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		WebService web = new WebService(server);
		server.createContext("/", web::Handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "WebService");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return web;
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** The P2P peer whose address screens hand out as P2PUrl/P2PPort (127.0.0.1 / 0 until set). */
	public void setP2P(P2PPeer peer)
	{
		this.peer = peer;
		state.setP2P(P2PPeer.HOST, peer.port());
	}

	/** Port from -Dgaws.server (e.g. http://127.0.0.1:18080), else 18080. */
	public static void main(String[] args) throws Exception
	{
		URL url = new URL(System.getProperty("gaws.server", "http://127.0.0.1:18080"));
		WebService web = start(url.getPort() < 0 ? 18080 : url.getPort());
		System.out.println("Web service at http://127.0.0.1:" + web.port() + " (MT/PV endpoint /Service.aspx)");
	}

	private static String Seed() throws IOException
	{
		try(InputStream in = WebService.class.getResourceAsStream("seed.json"))
		{
			if(in != null)
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return new String(Files.readAllBytes(new File("stubs/standin/seed.json").toPath()), StandardCharsets.UTF_8);
	}

	private void Handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if(path.equals("/Service.aspx"))
				Reply(ex, 200, "application/json; charset=utf-8", state.call(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			else if(path.startsWith("/Relay2/"))
				Frame(ex, path.substring("/Relay2/".length()));
			else if(ex.getRequestMethod().equals("POST") && path.equals(state.versionInfo.get("UploadUrl")))
				Upload(ex, body);
			else
			{
				byte[] page = state.page(path);
				if(page == null)
					Reply(ex, 404, "text/plain; charset=utf-8", ("No page " + path).getBytes(StandardCharsets.UTF_8));
				else
					Reply(ex, 200, path.endsWith(".wav") ? "audio/wav" : "text/html; charset=utf-8", page);
			}
		}
		catch(Exception e)
		{
			Reply(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** <AgentKey>.jpg: the agent's screen; <AgentKey>_S.jpg: int32 16, int64 stamp yyMMddHHmmss, option, JPEG (little-endian). */
	private void Frame(HttpExchange ex, String name) throws IOException
	{
		boolean framed = name.endsWith("_S.jpg");
		String key = name.replaceAll("(_S)?\\.jpg$", "");
		Map<String, String> screen = state.ScreenByKey(key);
		if(screen == null || !screen.get("StatusCmd").equals("R"))
		{
			Reply(ex, 404, "text/plain; charset=utf-8", ("No running agent " + key).getBytes(StandardCharsets.UTF_8));
			return;
		}
		P2PPeer.Agent agent = peer == null ? null : peer.agent(screen.get("AgentScreenId"));
		byte[] jpeg = agent == null ? AgentScreen.jpeg(key, 0, false) : AgentScreen.jpeg(key, agent.getSelectedIndex(), agent.isHighQuality());
		if(!framed)
		{
			Reply(ex, 200, "image/jpeg", jpeg);
			return;
		}
		// the stamp counts in seconds: a frame within the same second as the last one gets the next second
		Date stamp = stamps.merge(key, new Date(), (last, now) -> now.getTime() / 1000 > last.getTime() / 1000 ? now : new Date(last.getTime() + 1000));
		String option = agent == null ? (screen.get("ScreenType").equals("M") ? "C01" : "M01") + "N" : agent.option();
		byte[] file = ByteBuffer.allocate(16 + jpeg.length).order(ByteOrder.LITTLE_ENDIAN).putInt(16)
			.putLong(Long.parseLong(new SimpleDateFormat("yyMMddHHmmss").format(stamp))).put(option.getBytes(StandardCharsets.US_ASCII))
			.put(jpeg).array();
		Reply(ex, 200, "image/jpeg", file);
	}

	/** The audio alert upload: multipart/form-data with the part "uploadedfile"; replies ErrorYN, FileName, FilePath. */
	private void Upload(HttpExchange ex, byte[] body) throws Exception
	{
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String query = ex.getRequestURI().getRawQuery();
		String fileName = null;
		byte[] data = null;
		if(type != null && type.contains("boundary=") && query != null && query.matches(".*(^|&)temp=[^&]+.*"))
		{
			String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).trim();
			String text = new String(body, StandardCharsets.ISO_8859_1);
			Matcher m = Pattern.compile("Content-Disposition: ?form-data; ?name=\"uploadedfile\"; ?filename=\"([^\"]*)\"[^\\n]*\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n")
				.matcher(text);
			if(m.find())
			{
				int end = text.indexOf("\r\n--" + boundary, m.end());
				fileName = m.group(1);
				data = text.substring(m.end(), end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		Reply(ex, 200, "application/json; charset=utf-8", state.upload(fileName, data).getBytes(StandardCharsets.UTF_8));
	}

	private static void Reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
