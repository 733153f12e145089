/*
 * Runs the P2P test activity against TestSupport's local peer server, pressing its buttons and
 * watching the peer's agents and clients for the effects. OpenAs points AppConfig at the peer's
 * host and port before it builds the activity, then logs in and waits until the server lists the
 * client id. The first test connects to agent 104 and exchanges text messages and an image frame
 * with it. The second relays a file to a second P2PClient. After each test, btnFile is clicked on
 * any screen that was opened.
 */
package com.norvilor.gaws.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.app.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.P2PPeer;

/** The P2P test screen: its buttons drive a P2PClient against the stand-in server and agents. */
@RunWith(RobolectricTestRunner.class)
public class P2PFramework_AndroidActivityTest
{
	private P2PFramework_AndroidActivity screen;

	/**
	 * Runs after each test; skipped when OpenAs never built the screen.
	 */
	@After
	public void Stop()
	{
		if(screen != null)
			screen.findViewById(R.id.btnFile).performClick();
	}

	@Test
	public void ButtonsConnectToTheAgentAndExchangeMessages()
	{
		OpenAs("7001");
		Type(R.id.txtTargetID, "104");
		screen.findViewById(R.id.btnRequestClient).performClick();

		// the server tells where agent 104 is, the screen connects and sends the agent its own id
		assertTrue(TestSupport.WaitFor(() -> TestSupport.peer.agent("104") != null && TestSupport.peer.agent("104").getViewers().contains("7001")));
		P2PPeer.Agent agent = TestSupport.peer.agent("104");
		assertTrue(TestSupport.WaitFor(() -> agent.getMessages().contains("7001")));

		Type(R.id.txtMessage, "GetMultiScreenList|`|7001");
		screen.findViewById(R.id.btnMessage).performClick();
		// The agent's reply is appended to the log field; the wait looks for the entries of its
		// screen list there.
		assertTrue(TestSupport.WaitFor(() -> Log().contains("GetMultiScreenList|`|Monitor01|`|Camera01")));

		// a frame the agent sends is loaded into the web view from the file it was saved to
		Type(R.id.txtMessage, "GetImage|`|7001");
		screen.findViewById(R.id.btnMessage).performClick();
		WebView result = (WebView) screen.findViewById(R.id.wbResult);
		assertTrue(TestSupport.WaitFor(() -> shadowOf(result).getLastLoadedUrl() != null));
		assertTrue(new File(shadowOf(result).getLastLoadedUrl().substring("file://".length())).isFile());

		// The relay-message button must end the connection: the agent drops this viewer and
		// receives DisconnectClient naming it.
		screen.findViewById(R.id.btnRelayMessage).performClick();
		assertTrue(TestSupport.WaitFor(() -> !agent.getViewers().contains("7001")));
		assertTrue(agent.getMessages().contains("DisconnectClient|`|7001"));
	}

	@Test
	public void RelayFileArrivesWholeWhenItsLastFragmentIsShort() throws Exception
	{
		OpenAs("7003");
		// another client of the same protocol, reached through the server
		List<String> files = new ArrayList<String>();
		// Only messages with what == 3 are collected; their text is split on colons below into a
		// path and two more fields, and files.add returns true so the message counts as handled.
		Handler received = new Handler(Looper.getMainLooper(), m -> m.what == 3 && files.add(m.obj.toString()));
		P2PClient other = new P2PClient(screen.getApplicationContext());
		// Init followed by ConnectServer registers client 7004 with the same peer server; the wait
		// confirms the server lists it.
		other.Init(7004, screen.getApplicationContext(), received);
		other.ConnectServer(7004);
		assertTrue(TestSupport.WaitFor(() -> TestSupport.peer.clients().contains("7004")));

		// 4 + "11.gif:1157" + 1157 = 1172 bytes: two fragments, the second one 20 bytes
		byte[] image = new byte[1157 - 16];
		for(int i = 0; i < image.length; i++)
			image[i] = (byte) (i * 7 + 1);
		try(FileOutputStream out = screen.openFileOutput("11.gif", 0))
		{
			// The little-endian header holds the int 16, a long and four ASCII bytes, 4 + 8 + 4 =
			// 16, which exactly fills the buffer.
			out.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(16).putLong(140102030405L).put("G01N".getBytes()).array());
			out.write(image);
		}
		Type(R.id.txtTargetID, "7004");
		screen.findViewById(R.id.btnRelayFile).performClick();

		assertTrue(TestSupport.WaitFor(() -> !files.isEmpty()));
		String[] info = files.get(0).split(":");
		// The second client is stopped before the assertions, so a failing assertion cannot leave
		// it running.
		other.StopP2P();
		// Only the image after the header must arrive at the saved path; the header's long and
		// text come back as the other two fields.
		assertArrayEquals(image, Files.readAllBytes(Paths.get(info[0])));
		assertTrue(Arrays.asList("140102030405", "G01N").equals(Arrays.asList(info[1], info[2])));
	}

	/** Opens the screen with the program's P2P server setting and logs in with the given id. */
	private void OpenAs(String clientId)
	{
		TestSupport.Servers();
		// Set before the activity is built, so the screen reads this host and port.
		AppConfig.ServerHost = "127.0.0.1";
		AppConfig.ServerPort = TestSupport.peer.port();
		screen = Robolectric.buildActivity(P2PFramework_AndroidActivity.class).setup().get();
		Type(R.id.txtClientID, clientId);
		screen.findViewById(R.id.btnLogin).performClick();
		assertTrue(TestSupport.WaitFor(() -> TestSupport.peer.clients().contains(clientId)));
	}

	private void Type(int id, String text)
	{
		((EditText) screen.findViewById(id)).setText(text);
	}

	private String Log()
	{
		return ((EditText) screen.findViewById(R.id.txtLog)).getText().toString();
	}
}
