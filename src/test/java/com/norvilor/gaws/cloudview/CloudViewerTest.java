package com.norvilor.gaws.cloudview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.client2.DropboxStandIn;
import com.microsoft.live.LiveStandIn;
import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.cloudview.dropbox.DBCloudView;
import com.norvilor.gaws.cloudview.dropbox.DBFolderList;
import com.norvilor.gaws.cloudview.dropbox.DBScreenNameFolders;
import com.norvilor.gaws.member.MemberLogin;
import com.norvilor.gaws.screen.ScreenList;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** The cloud viewer: recorded images in Dropbox and SkyDrive, reached from the slide menu. */
@RunWith(RobolectricTestRunner.class)
public class CloudViewerTest
{
	/** Dropbox: sign in, the screens' folders, a screen's recordings by date, one recording's images. */
	@Test
	public void DropboxSignInFoldersDatesAndGallery() throws Exception
	{
		DropboxFolders();
		ActivityController<CloudViewerMain> main = OpenCloudViewerMain("alice@example.com", "alice1234");
		CloudViewerMain cvm = main.get();

		// Signed out at first; the Dropbox row's Log in button signs in; back from the sign-in the
		// account shows and the screens' folders open.
		DBScreenNameFolders folders = DropboxSignIn(main);
		assertEquals(View.VISIBLE, cvm.findViewById(R.id.btnLogout1).getVisibility());
		assertTrue(TestSupport.WaitFor(() -> Rows(folders).equals(Arrays.asList("Cam2", "Cam1", "Backyard"))));

		// Keyword filter
		((EditText) folders.findViewById(R.id.etxtKeyword)).setText("cam");
		folders.findViewById(R.id.btnSearch).performClick();
		assertTrue(TestSupport.WaitFor(() -> Rows(folders).equals(Arrays.asList("Cam2", "Cam1"))));
		assertTrue(Text(folders, R.id.txtSearchResult).contains("\"cam\""));

		// Cam1's recordings, newest day first, 21 a page; scrolling to the end loads the rest, and
		// once more finds the end: the loading footer goes.
		DBFolderList dates = (DBFolderList) OpenRow(folders, "Cam1", DBFolderList.class);
		assertTrue(TestSupport.WaitFor(() -> Rows(dates).size() == 21));
		assertEquals(Arrays.asList("rec_15", "rec_14"), Rows(dates).subList(0, 2));
		ListView list = (ListView) dates.findViewById(R.id.lvFolders);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(TestSupport.WaitFor(() -> Rows(dates).size() == 25));
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(TestSupport.WaitFor(() -> list.findViewById(R.id.llyFooterRoot).getVisibility() == View.GONE));
		assertEquals(25, Rows(dates).size());

		// Leaving while the first page still loads
		Robolectric.buildActivity(DBFolderList.class, dates.getIntent()).setup().pause().stop().destroy();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		// Date range: only 2024-03-14
		PickDate(dates, R.id.txtStartDate, 2024, 3, 14);
		PickDate(dates, R.id.txtEndDate, 2024, 3, 14);
		dates.findViewById(R.id.btnSearch).performClick();
		assertTrue(TestSupport.WaitFor(() -> Rows(dates).equals(Arrays.asList("rec_09", "rec_08", "rec_07", "rec_06", "rec_05", "rec_04", "rec_03", "rec_02", "rec_01", "rec_00"))));
		assertTrue(Text(dates, R.id.txtSearchResult).contains("2024-03-14~2024-03-14"));

		// Cam2 holds one recording: it is listed and opens its gallery.
		DBFolderList cam2 = (DBFolderList) OpenRow(folders, "Cam2", DBFolderList.class);
		assertTrue(TestSupport.WaitFor(() -> Rows(cam2).equals(Arrays.asList("rec_0910"))));
		DBCloudView gallery = (DBCloudView) OpenRow(cam2, "rec_0910", DBCloudView.class);
		Gallery galView = (Gallery) gallery.findViewById(R.id.galView);
		assertTrue(TestSupport.WaitFor(() -> galView.getAdapter() != null && galView.getAdapter().getCount() == 2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The gallery may be set up (and its item selected) again later; its delayed full-image load needs the clock to move
		assertTrue(TestSupport.WaitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return ((ImageView) gallery.findViewById(R.id.isBaseImage)).getDrawable() != null; }));
		assertEquals(" (2024-03-10 09:10:02)", Text(gallery, R.id.txtImageTime));
		galView.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(" (2024-03-10 09:10:01)", Text(gallery, R.id.txtImageTime));
	}

	/** The Share button offers the large image: its rows save it to the gallery or send it by mail. */
	@Test
	public void DropboxImageSavedOrSentByMail() throws Exception
	{
		DropboxFolders();
		DBFolderList cam2 = (DBFolderList) OpenRow(DropboxSignIn(OpenCloudViewerMain("alice@example.com", "alice1234")), "Cam2", DBFolderList.class);
		assertTrue(TestSupport.WaitFor(() -> Rows(cam2).size() == 1));
		DBCloudView gallery = (DBCloudView) OpenRow(cam2, "rec_0910", DBCloudView.class);
		ImageView large = (ImageView) gallery.findViewById(R.id.isBaseImage);
		assertTrue(TestSupport.WaitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return large.getDrawable() != null; }));

		gallery.findViewById(R.id.btnPublicToExtender).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.llySaveImage).performClick();
		assertEquals(gallery.getString(R.string.SavedImage), ShadowToast.getTextOfLatestToast());
		File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
		assertEquals(64, BitmapFactory.decodeFile(saved.getPath()).getWidth());

		gallery.findViewById(R.id.btnPublicToExtender).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.llySendImage).performClick();
		Intent mail = TestSupport.Next(gallery);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		Uri image = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		assertTrue(new File(image.getPath()).length() > 0);
	}

	/** Only the owner of a recording (the member id in its first image's name) or an admin sees its images. */
	@Test
	public void DropboxGalleryOnlyForOwnerOrAdmin() throws Exception
	{
		DropboxFolders();
		String first = "alice@example.com_20240310091001123.jpg";
		// A member whose id is only a part of the owner's
		java.util.Map<String, String> ice = new java.util.HashMap<String, String>(TestSupport.Servers().state.member("bob@example.com"));
		ice.put("MemberId", "ice@example.com");
		TestSupport.Servers().state.members.add(ice);

		DBFolderList cam2 = (DBFolderList) OpenRow(DropboxSignIn(OpenCloudViewerMain("ice@example.com", "bob12345")), "Cam2", DBFolderList.class);
		assertTrue(TestSupport.WaitFor(() -> Rows(cam2).size() == 1));
		AssertSeesNothing((DBCloudView) OpenRow(cam2, "rec_0910", DBCloudView.class));

		// Also when the image cannot be downloaded (the cache file can't be written)
		File cached = new File(cam2.getCacheDir(), first);
		cached.delete();
		assertTrue(new File(cached, "x").mkdirs());
		AssertSeesNothing((DBCloudView) OpenRow(cam2, "rec_0910", DBCloudView.class));

		// The device stays linked to the Dropbox account: the admin's viewer opens the folders at once.
		CloudViewerMain admin = OpenCloudViewerMain("admin@example.com", "admin1234").get();
		assertTrue(TestSupport.WaitFor(() -> "Alice Dropbox".equals(Text(admin, R.id.txtMemberId1))));
		admin.findViewById(R.id.llyDropbox).performClick();
		DBScreenNameFolders folders = TestSupport.Open(DBScreenNameFolders.class, TestSupport.Next(admin));
		assertTrue(TestSupport.WaitFor(() -> Rows(folders).size() == 3));
		DBFolderList adminCam2 = (DBFolderList) OpenRow(folders, "Cam2", DBFolderList.class);
		assertTrue(TestSupport.WaitFor(() -> Rows(adminCam2).size() == 1));
		DBCloudView gallery = (DBCloudView) OpenRow(adminCam2, "rec_0910", DBCloudView.class);
		Gallery galView = (Gallery) gallery.findViewById(R.id.galView);
		assertTrue(TestSupport.WaitFor(() -> galView.getAdapter() != null && galView.getAdapter().getCount() == 2));
	}

	private static void AssertSeesNothing(DBCloudView gallery)
	{
		Gallery galView = (Gallery) gallery.findViewById(R.id.galView);
		assertTrue(TestSupport.WaitFor(() -> galView.getAdapter() != null && gallery.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, galView.getAdapter().getCount());
		assertEquals(null, ((ImageView) gallery.findViewById(R.id.isBaseImage)).getDrawable());
	}

	/** SkyDrive: the member's newest six .wd2 files in the WatchDoing folder, their images with dates; saving one. */
	@Test
	public void SkyDriveImagesOfTheMember() throws Exception
	{
		File root = Files.createTempDirectory("skydrive").toFile();
		for(int i = 0; i < 8; i++)
			Wd2(new File(root, "WatchDoing/alice@example.com_2024031510153" + i + ".wd2"), "alice@example.com", 240315101530L + i);
		Wd2(new File(root, "WatchDoing/bob@example.com_20240316000000.wd2"), "bob@example.com", 240316000000L);
		Wd2(new File(root, "WatchDoing/malice@example.com_20240316000000.wd2"), "malice@example.com", 240316000000L);
		new File(root, "WatchDoing/readme.txt").createNewFile();
		new File(root, "Documents").mkdirs();
		LiveStandIn.setRoot(root);
		LiveStandIn.setAccount("Alice", "Kim", "alice.live@example.com");

		// Sign in on the cloud viewer, then open the SkyDrive images.
		CloudViewerMain cvm = OpenCloudViewerMain("alice@example.com", "alice1234").get();
		cvm.findViewById(R.id.btnLogin).performClick();
		assertTrue(TestSupport.WaitFor(() -> "alice.live@example.com".equals(Text(cvm, R.id.txtMemberId))));
		cvm.findViewById(R.id.llySkydrive).performClick();
		CloudViewer viewer = TestSupport.Open(CloudViewer.class, TestSupport.Next(cvm));

		Gallery gallery = (Gallery) viewer.findViewById(R.id.guide_gallery);
		assertTrue(TestSupport.WaitFor(() -> gallery.getAdapter() != null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("alice.live@example.com(KimAlice)", Text(viewer, R.id.txtUserId));
		assertTrue(Text(viewer, R.id.txtQuota), Text(viewer, R.id.txtQuota).startsWith("5.00GB Available"));
		assertEquals(6, gallery.getAdapter().getCount());
		assertNotNull(((ImageView) gallery.getSelectedView()).getDrawable());
		assertEquals("2024-03-15 10:15:37", Text(viewer, R.id.txtTime));
		gallery.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-03-15 10:15:32", Text(viewer, R.id.txtTime));

		// A long press offers to save the image to the gallery.
		gallery.getSelectedView().performLongClick();
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(viewer.getString(R.string.CaptureImage), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
		assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).length() > 0);
	}

	/** A download that fails, the last one too, leaves the gallery of the others. */
	@Test
	public void SkyDriveGalleryAfterAFailedDownload() throws Exception
	{
		File root = Files.createTempDirectory("skydrive").toFile();
		for(int i = 0; i < 2; i++)
			Wd2(new File(root, "WatchDoing/alice@example.com_2024031510154" + i + ".wd2"), "alice@example.com", 240315101540L + i);
		LiveStandIn.setRoot(root);
		LiveStandIn.setAccount("Alice", "Kim", "alice.live@example.com");
		// The older file, downloaded last, can't be stored: a folder has its name.
		File blocked = new File(Environment.getExternalStorageDirectory(), "Watchdoing/alice@example.com_20240315101540.wd2");
		assertTrue(new File(blocked, "x").mkdirs());

		CloudViewerMain cvm = OpenCloudViewerMain("alice@example.com", "alice1234").get();
		cvm.findViewById(R.id.btnLogin).performClick();
		assertTrue(TestSupport.WaitFor(() -> "alice.live@example.com".equals(Text(cvm, R.id.txtMemberId))));
		cvm.findViewById(R.id.llySkydrive).performClick();
		CloudViewer viewer = TestSupport.Open(CloudViewer.class, TestSupport.Next(cvm));
		Gallery gallery = (Gallery) viewer.findViewById(R.id.guide_gallery);
		assertTrue(TestSupport.WaitFor(() -> gallery.getAdapter() != null));
		assertEquals(1, gallery.getAdapter().getCount());
		new File(blocked, "x").delete();
		blocked.delete();
	}

	/** Signing out of SkyDrive and Dropbox; what the viewer shows on returning follows the real sessions. */
	@Test
	public void SignOutOfEachAndReturn() throws Exception
	{
		DropboxFolders();
		LiveStandIn.setAccount("Alice", "Kim", "alice.live@example.com");
		ActivityController<CloudViewerMain> main = OpenCloudViewerMain("alice@example.com", "alice1234");
		CloudViewerMain cvm = main.get();
		cvm.findViewById(R.id.btnLogin).performClick();
		assertTrue(TestSupport.WaitFor(() -> "alice.live@example.com".equals(Text(cvm, R.id.txtMemberId))));
		DropboxSignIn(main);

		// Back on the viewer (and on a new one) both accounts still show.
		main.pause().resume();
		AssertSignedIn(cvm, true, true);
		AssertSignedIn(Robolectric.buildActivity(CloudViewerMain.class, main.getIntent()).setup().get(), true, true);

		cvm.findViewById(R.id.btnLogout).performClick();
		AssertSignedIn(cvm, false, true);
		cvm.findViewById(R.id.btnLogout1).performClick();
		AssertSignedIn(cvm, false, false);
		main.pause().resume();
		AssertSignedIn(cvm, false, false);
		AssertSignedIn(Robolectric.buildActivity(CloudViewerMain.class, main.getIntent()).setup().get(), false, false);
	}

	private static void AssertSignedIn(CloudViewerMain cvm, boolean live, boolean dropbox)
	{
		String liveText = live ? "alice.live@example.com" : "Check Login...";
		String dropboxText = dropbox ? "Alice Dropbox" : "Check Login...";
		assertTrue(TestSupport.WaitFor(() -> liveText.equals(Text(cvm, R.id.txtMemberId)) && dropboxText.equals(Text(cvm, R.id.txtMemberId1))));
		assertEquals(live ? View.VISIBLE : View.GONE, cvm.findViewById(R.id.btnLogout).getVisibility());
		assertEquals(dropbox ? View.VISIBLE : View.GONE, cvm.findViewById(R.id.btnLogout1).getVisibility());
	}

	// ---------------------------------------------------------------------------------------

	/** A .wd2 file: a zip of one record as the agent writes it (Common.ConvertFileWithoutData reads it). */
	private static void Wd2(File file, String memberId, long created) throws Exception
	{
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		java.nio.ByteBuffer record = java.nio.ByteBuffer.allocate(66 + jpeg.size()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		record.putInt(66).put(Arrays.copyOf(memberId.getBytes("UTF-8"), 50)).putLong(created).put("C1HQ".getBytes("UTF-8")).put(jpeg.toByteArray());
		file.getParentFile().mkdirs();
		try(java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file)))
		{
			zip.putNextEntry(new java.util.zip.ZipEntry(created + ".dat"));
			zip.write(record.array());
			zip.closeEntry();
		}
	}

	/** Signs in to Dropbox with the Dropbox row's Log in button of a signed-out cloud viewer. */
	private static DBScreenNameFolders DropboxSignIn(ActivityController<CloudViewerMain> main)
	{
		CloudViewerMain cvm = main.get();
		assertTrue(TestSupport.WaitFor(() -> "Check Login...".equals(Text(cvm, R.id.txtMemberId1))));
		cvm.findViewById(R.id.btnLogin1).performClick();
		main.pause().resume();
		assertTrue(TestSupport.WaitFor(() -> "Alice Dropbox".equals(Text(cvm, R.id.txtMemberId1))));
		Intent intent = TestSupport.Next(cvm);
		assertEquals(DBScreenNameFolders.class.getName(), intent.getComponent().getClassName());
		DBScreenNameFolders folders = TestSupport.Open(DBScreenNameFolders.class, intent);
		assertTrue(TestSupport.WaitFor(() -> Rows(folders).size() == 3));
		return folders;
	}

	/** Dropbox: Cam1 with 15 recordings on 2024-03-15, 10 on 2024-03-14 and none on 2024-03-13, Cam2 with one of two images, Backyard. */
	private static File DropboxFolders() throws Exception
	{
		File root = Files.createTempDirectory("dropbox").toFile();
		for(int i = 0; i < 15; i++)
			new File(root, String.format("Cam1/2024-03-15/rec_%02d", i + 1)).mkdirs();
		for(int i = 0; i < 10; i++)
			new File(root, String.format("Cam1/2024-03-14/rec_%02d", i)).mkdirs();
		new File(root, "Cam1/2024-03-13").mkdirs();
		Jpeg(new File(root, "Cam2/2024-03-10/rec_0910/alice@example.com_20240310091001123.jpg"));
		Jpeg(new File(root, "Cam2/2024-03-10/rec_0910/alice@example.com_20240310091002456.jpg"));
		new File(root, "Backyard/2024-03-01/rec_00").mkdirs();
		DropboxStandIn.setRoot(root);
		DropboxStandIn.setAccount("Alice Dropbox");
		DropboxStandIn.reset();
		return root;
	}

	/** Logs in and opens the cloud viewer from the slide menu of the screen list the login opens. */
	private static ActivityController<CloudViewerMain> OpenCloudViewerMain(String email, String password)
	{
		MemberLogin login = TestSupport.LogIn(email, password);
		ScreenList list = TestSupport.Open(ScreenList.class, TestSupport.Next(login));
		list.findViewById(R.id.llyMenu4).performClick();
		Intent intent = TestSupport.Next(list);
		assertEquals(CloudViewerMain.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CloudViewerMain.class, intent).setup();
	}

	/** The names the rows of the activity's folder list show. */
	private static List<String> Rows(Activity activity)
	{
		ListView list = (ListView) activity.findViewById(R.id.lvFolders);
		Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for(int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			TextView name = (TextView) adapter.getView(i, null, list).findViewById(R.id.txtFolderStartName);
			if(name != null)
				rows.add(name.getText().toString());
		}
		return rows;
	}

	/** Taps the row showing name and opens the screen it starts. */
	private static Activity OpenRow(Activity activity, String name, Class<? extends Activity> type)
	{
		ListView list = (ListView) activity.findViewById(R.id.lvFolders);
		for(int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.txtFolderStartName);
			if(text != null && name.equals(text.getText().toString()))
			{
				row.findViewById(R.id.llyItems).performClick();
				Intent intent = TestSupport.Next(activity);
				assertEquals(type.getName(), intent.getComponent().getClassName());
				return TestSupport.Open(type, intent);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void PickDate(Activity activity, int viewId, int year, int month, int day)
	{
		activity.findViewById(viewId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String Text(Activity activity, int viewId)
	{
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	private static void Jpeg(File file) throws Exception
	{
		file.getParentFile().mkdirs();
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(image, "jpg", file);
	}
}
