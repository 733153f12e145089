// Stands in for the Microsoft Live SDK's com.microsoft.live.LiveConnectClient, answering from the
// local folder tree of LiveStandIn instead of the Live REST API:
//   "me"                 -> {first_name, last_name, name, emails:{preferred, account}}
//   "me/skydrive/files"  -> {data:[{id, name, type}]} for the root folder's entries (by name)
//   "<folderId>/files"   -> the same for that folder (ids are "folder.<path>" / "file.<path>",
//                           the path relative to the root)
//   "me/skydrive/quota"  -> {quota, available} in bytes
// and downloadAsync("<fileId>/content", file, ...) copies the local file. The work is done during
// the call; the listener is called later on the main thread, as the SDK does. Anything else is
// answered through onError.
package com.microsoft.live;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveConnectClient {
	private static final String HOME_FOLDER = "me/skydrive";
	private static final String FOLDER_PREFIX = "folder.";
	private static final String FILE_PREFIX = "file.";
	private static final String FILES = "/files";
	private static final String CONTENT = "/content";

	private final Handler handler = new Handler(Looper.getMainLooper());

	public LiveConnectClient(LiveConnectSession session) {
	}

	public LiveOperation getAsync(String path, final LiveOperationListener listener) {
		JSONObject result = null;
		String error = null;
		try {
			if (path.equals("me")) {
				result = me();
			} else if (path.equals(HOME_FOLDER + "/quota")) {
				result = new JSONObject().put("quota", LiveStandIn.QUOTA).put("available", LiveStandIn.QUOTA - sizeOf(LiveStandIn.root));
			} else if (path.endsWith(FILES) && localFolder(path.substring(0, path.length() - FILES.length())) != null) {
				result = listing(localFolder(path.substring(0, path.length() - FILES.length())));
			} else {
				error = "resource_not_found: " + path;
			}
		} catch (JSONException e) {
			error = e.getMessage();
		}
		final LiveOperation operation = new LiveOperation(result);
		final String message = error;
		handler.post(new Runnable() {
			public void run() {
				if (message == null) {
					listener.onComplete(operation);
				} else {
					listener.onError(new LiveOperationException(message), operation);
				}
			}
		});
		return operation;
	}

	public LiveDownloadOperation downloadAsync(String path, File file, final LiveDownloadOperationListener listener) {
		String error = null;
		File source = null;
		if (path.endsWith(CONTENT) && path.startsWith(FILE_PREFIX)) {
			source = new File(LiveStandIn.root, path.substring(FILE_PREFIX.length(), path.length() - CONTENT.length()));
		}
		if (source == null || !source.isFile()) {
			error = "resource_not_found: " + path;
		} else {
			try {
				copy(source, file);
			} catch (IOException e) {
				error = e.getMessage();
			}
		}
		final LiveDownloadOperation operation = new LiveDownloadOperation();
		final String message = error;
		handler.post(new Runnable() {
			public void run() {
				if (message == null) {
					listener.onDownloadCompleted(operation);
				} else {
					listener.onDownloadFailed(new LiveOperationException(message), operation);
				}
			}
		});
		return operation;
	}

	private static JSONObject me() throws JSONException {
		JSONObject emails = new JSONObject().put("preferred", LiveStandIn.email).put("account", LiveStandIn.email);
		return new JSONObject()
				.put("first_name", LiveStandIn.firstName)
				.put("last_name", LiveStandIn.lastName)
				.put("name", LiveStandIn.firstName + " " + LiveStandIn.lastName)
				.put("emails", emails);
	}

	/** The local folder a folder id names, or null when there is none (the root always counts). */
	private static File localFolder(String folderId) {
		if (folderId.equals(HOME_FOLDER)) {
			return LiveStandIn.root;
		}
		if (folderId.startsWith(FOLDER_PREFIX)) {
			File folder = new File(LiveStandIn.root, folderId.substring(FOLDER_PREFIX.length()));
			if (folder.isDirectory()) {
				return folder;
			}
		}
		return null;
	}

	private static JSONObject listing(File folder) throws JSONException {
		String base = LiveStandIn.root.getAbsolutePath();
		File[] children = folder.listFiles();
		if (children == null) {
			children = new File[0];
		}
		Arrays.sort(children);
		JSONArray data = new JSONArray();
		for (File child : children) {
			String relative = child.getAbsolutePath().substring(base.length() + 1);
			data.put(new JSONObject()
					.put("id", (child.isDirectory() ? FOLDER_PREFIX : FILE_PREFIX) + relative)
					.put("name", child.getName())
					.put("type", child.isDirectory() ? "folder" : "file"));
		}
		return new JSONObject().put("data", data);
	}

	private static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private static void copy(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
