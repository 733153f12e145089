// Stands in for the screen of a remote agent (the PC agent program or the mobile-agent app): draws what
// that agent would capture, with the JDK (java.awt, headless), as a JPEG. Used by the Relay2 frame store
// of WebService and by the P2P stand-in.
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class AgentScreen
{
	static
	{
		System.setProperty("java.awt.headless", "true");
	}

	private static final AtomicLong frames = new AtomicLong();

	/** A fresh JPEG of the agent's screen number screenIndex (640x480 when hq, else 320x240), different on each call. */
	public static byte[] jpeg(String agentKey, int screenIndex, boolean hq)
	{
		try
		{
			long frame = frames.incrementAndGet();
			int w = hq ? 640 : 320, h = hq ? 480 : 240;
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			int hash = (agentKey + "#" + screenIndex).hashCode();
			g.setColor(new Color(40 + (hash & 0x7f), 40 + ((hash >> 8) & 0x7f), 40 + ((hash >> 16) & 0x7f)));
			g.fillRect(0, 0, w, h);
			// a block that moves with the time and the frame count, so two frames never look alike
			long now = System.currentTimeMillis();
			g.setColor(Color.YELLOW);
			g.fillRect((int) ((now / 100 + frame * 7) % (w - w / 8)), h - h / 6, w / 8, h / 12);
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, w, h / 4);
			try
			{
				g.setColor(Color.WHITE);
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 14));
				g.drawString(agentKey, w / 20, h / 10);
				g.drawString("Screen " + screenIndex + (hq ? "  HQ" : ""), w / 20, h / 5);
				g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(now)), w / 20, h / 2);
				g.drawString("frame " + frame, w / 20, h / 2 + h / 10);
			}
			catch(Throwable noFonts)
			{
				// no font on this machine: the moving block and the colours still tell frames apart
			}
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			return out.toByteArray();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
