// Stands in for the Dropbox SDK's com.dropbox.client2.DropboxAPI, serving the local folder of
// DropboxStandIn instead of the Dropbox REST API: account info, folder metadata with its listing,
// and file contents as a stream. Every call needs a linked session, as with the SDK.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {
	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	public Account accountInfo() throws DropboxException {
		assertLinked();
		return new Account(DropboxStandIn.displayName);
	}

	/** The entry at path; with list, a folder's entry carries its children in contents. */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		assertLinked();
		File file = localFile(path);
		if (!file.exists()) {
			throw new DropboxException("404 Not Found: " + path);
		}
		Entry entry = new Entry(normalize(path), file.isDirectory());
		if (list && entry.isDir) {
			entry.contents = new ArrayList<Entry>();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					String childPath = (entry.path.equals("/") ? "" : entry.path) + "/" + child.getName();
					entry.contents.add(new Entry(childPath, child.isDirectory()));
				}
			}
		}
		return entry;
	}

	public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
		assertLinked();
		File file = localFile(path);
		if (!file.isFile()) {
			throw new DropboxException("404 Not Found: " + path);
		}
		try {
			return new DropboxInputStream(new FileInputStream(file));
		} catch (IOException e) {
			throw new DropboxException(e.getMessage());
		}
	}

	private void assertLinked() throws DropboxException {
		if (session == null || !session.isLinked()) {
			throw new DropboxException("Unlinked: the session has no access token");
		}
	}

	private static File localFile(String path) {
		return new File(DropboxStandIn.root, path == null ? "" : path);
	}

	/** "/a/b/" and "a/b" both become "/a/b"; the root is "/". */
	private static String normalize(String path) {
		String result = path == null ? "" : path;
		while (result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result.startsWith("/") ? result : "/" + result;
	}

	public static class Account {
		public final String displayName;

		Account(String displayName) {
			this.displayName = displayName;
		}
	}

	public static class Entry {
		public final String path;
		public final boolean isDir;
		public List<Entry> contents;

		Entry(String path, boolean isDir) {
			this.path = path;
			this.isDir = isDir;
		}

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	public static class DropboxInputStream extends FilterInputStream {
		DropboxInputStream(InputStream in) {
			super(in);
		}
	}
}
