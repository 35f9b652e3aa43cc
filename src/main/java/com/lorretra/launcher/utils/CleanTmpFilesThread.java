/*
 * Deletes files whose names start with "_tmpfile" from the Download folder in external storage. It
 * runs on its own thread and prints errors instead of throwing them.
 */
package com.lorretra.launcher.utils;

import android.os.Environment;

import java.io.File;

public class CleanTmpFilesThread extends Thread {

	@Override
	public void run() {
		try {
			File downloaddir = new File(
					Environment.getExternalStorageDirectory() + "/Download");
			if (downloaddir.exists() && downloaddir.isDirectory()) {
				File[] files = downloaddir.listFiles();
				for (File filein : files) {
					if (filein.getName().startsWith("_tmpfile"))
						filein.delete();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
