/*
 * Wraps a File and answers the name, path and folder check straight from it. isDirectory asks the
 * File each time, so nothing is cached.
 */
package com.zenbedor.ui.music.file;

import java.io.File;

/**
 * A row of the file browser: a folder or an mp3 file. Name and kind come from the File it wraps, so the
 * "up" row's File subclass decides them for itself.
 */
public class FileItem {
	private final File file;

	public FileItem(File file) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public String getPath() {
		return file.getPath();
	}
}
