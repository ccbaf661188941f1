package edu.evmenex.lib.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app keeps its files on external storage, and copying a stream.
 */
public class IOUtils {

	/** The app's folder on external storage (the avatar lives here), made when missing. */
	public static File getAvatarExportFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "xiaotu");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/** Writes all that is left in in to out; the caller closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
	}
}
