package com.welvotor.phoenix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File operations used by the backup, upgrade, calibration and export tasks.
 */
public class FileHelper {

	private static final Log logger = LogFactory.getLog(FileHelper.class);

	private FileHelper() {
	}

	/**
	 * Moves (or renames) a file or directory, replacing the target; false when it failed.
	 */
	public static boolean moveFile(File source, File target) {
		try {
			if (target.getParentFile() != null) {
				// If the parents cannot be made, the move fails and false is returned.
				target.getParentFile().mkdirs();
			}
			// A non-empty directory at the target still makes the move throw, so false is
			// returned.
			Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			logger.warn("Failed to move " + source + " to " + target, e);
			return false;
		}
	}

	/** Copies a file, replacing the target; false when it failed. */
	public static boolean copyFile(File source, File target) {
		try {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			logger.warn("Failed to copy " + source + " to " + target, e);
			return false;
		}
	}

	/** Deletes a file, or a directory with everything in it; true when nothing is left. */
	public static boolean recursiveDeleteFile(File file) {
		// listFiles is null for a plain file or an unreadable directory, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				recursiveDeleteFile(child);
			}
		}
		// A file that was already gone counts as deleted.
		return file.delete() || !file.exists();
	}

	/** Every plain file under a directory, at any depth. */
	public static List<File> listFilesRecursive(File dir) {
		List<File> files = new ArrayList<File>();
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					files.addAll(listFilesRecursive(child));
				} else {
					files.add(child);
				}
			}
		}
		return files;
	}

	/** The file with the extension (such as ".csv") appended unless its name already ends so. */
	public static File addFileExtIfRequired(File file, String ext) {
		// Case-insensitive: "DATA.CSV" with ".csv" is kept, "data" becomes "data.csv".
		if (file.getName().toLowerCase().endsWith(ext.toLowerCase())) {
			return file;
		}
		return new File(file.getPath() + ext);
	}

	/**
	 * The file itself if it does not exist yet, else the first free "name(1).ext", "name(2).ext"...
	 */
	public static File findUniqueFile(File file) {
		if (!file.exists()) {
			return file;
		}
		String name = file.getName();
		// The last dot splits, e.g. "a.tar.gz" gives "a.tar(1).gz"; a name without a dot gives
		// "name(1)".
		int dot = name.lastIndexOf('.');
		String base = dot == -1 ? name : name.substring(0, dot);
		String ext = dot == -1 ? "" : name.substring(dot);
		File unique;
		int i = 1;
		do {
			unique = new File(file.getParentFile(), base + "(" + i++ + ")" + ext);
		} while (unique.exists());
		return unique;
	}

	/**
	 * Closes the streams from index from on and deletes their files (files holds each stream's
	 * file at the same index), as a download task does with the files it made but did not fill.
	 */
	public static void discard(List<FileOutputStream> streams, List<File> files, int from) {
		// files must have an entry for every stream index; a from at or past the end does nothing.
		for (int i = from; i < streams.size(); i++) {
			try {
				streams.get(i).close();
			} catch (IOException e) {
				logger.warn("Could not close " + files.get(i), e);
			}
			// The file is deleted even when closing failed.
			files.get(i).delete();
		}
	}
}
