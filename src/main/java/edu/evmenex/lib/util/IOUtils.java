package edu.evmenex.lib.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files on external storage.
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
}
