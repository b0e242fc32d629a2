package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's gallery (the media provider, authority "media"), which Robolectric
 * does not serve. It keeps each inserted row with its values and an image file that the inserter
 * writes through openOutputStream; update merges values into the row. Runs and tests register it
 * under the authority "media".
 */
public class GalleryProvider extends ContentProvider {

	public static final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		rows.clear();
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int id = (int) ContentUris.parseId(uri);
		if (id < 1 || id > rows.size()) {
			return 0;
		}
		rows.get(id - 1).putAll(values);
		return 1;
	}

	/** The image file of a row. */
	public File file(Uri uri) {
		return new File(getContext().getCacheDir(), "gallery-" + ContentUris.parseId(uri));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}
