package com.zalralor.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Saves objects to files in the app's private storage and reads them back.
 */
public class FileSystemAccessor {

	public static final String TAG = FileSystemAccessor.class.getName();
	private static FileSystemAccessor instance;

	public static synchronized FileSystemAccessor get() {
		if (instance == null) {
			instance = new FileSystemAccessor();
		}
		return instance;
	}

	/**
	 * Returns null when the file does not exist or cannot be read.
	 */
	public Object getReadFileToObject(String fileName) {
		File file = new File(App.get().getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			L.e(TAG, "Reading " + fileName, e);
			return null;
		}
	}

	public void writeObjectToFile(String fileName, Serializable object) {
		File file = new File(App.get().getFilesDir(), fileName);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(object);
		} catch (Exception e) {
			L.e(TAG, "Writing " + fileName, e);
		}
	}
}
