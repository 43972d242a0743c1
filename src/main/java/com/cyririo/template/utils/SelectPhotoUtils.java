package com.cyririo.template.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** The file path behind a picked image's uri (file, media or document uri). */
public class SelectPhotoUtils {

	/**
	 * Tries three cases in order: a file uri gives its own path, then document uris of the two
	 * known providers, and then a query on the uri itself.
	 */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// A document id has the form "volume:rest". For example, "primary:DCIM/a.jpg" gives
			// split[1] = "DCIM/a.jpg", and only that part is used below.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// For media documents the part after the colon is the row's _ID, looked up in the
				// external images table.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
		}
		// This also covers document uris from any other provider.
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Try-with-resources closes the cursor on every path out of the block.
		try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		}
		// Null when the query returns no cursor or no rows.
		return null;
	}
}
