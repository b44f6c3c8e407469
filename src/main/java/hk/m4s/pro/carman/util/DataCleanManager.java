package hk.m4s.pro.carman.util;

import java.io.File;

/**
 * Clears the app's cached files.
 */
public class DataCleanManager {

	/**
	 * Deletes what is under path, and the folder itself when deleteThisPath.
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFolderFile(child.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
