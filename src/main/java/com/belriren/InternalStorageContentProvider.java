/*
 * Serves one file, temp_photo.jpg in the app's files directory, for whatever URI is opened, in the
 * mode the caller asks for, so another app can write or read it through a content URI. The type is
 * always image/jpeg, and query, insert, delete and update change nothing and report no rows.
 */
package com.belriren;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera write the customer's photo into the app's own files, as temp_photo.jpg, when no
 * storage card is mounted.
 */
public class InternalStorageContentProvider extends ContentProvider {
	/**
	 * The URI handed to the camera; openFile ignores its path.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.belriren.photo/");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), "temp_photo.jpg");
		// parseMode turns the caller's mode string into open flags, so a write mode such as "w"
		// creates the file when it does not exist yet.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
