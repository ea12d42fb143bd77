/*
 * Each picker call builds one intent and starts it for a result on the caller's activity, so the
 * answer arrives in that activity's onActivityResult under the given request code. A caller chains
 * them across results: createImageUri names the file a camera or crop should write, the camera's
 * photo or the gallery's Uri becomes the crop input, and getPath turns a returned Uri back into a
 * file path. The methods keep no state between calls.
 */
package com.fenvara.antiloss.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the system's gallery, camera and crop apps for a result, and names their files.
 */
public class ImagePicker {

	public static void openGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The camera writes its photo to uri.
	 */
	public static void openCamera(Activity activity, Uri uri, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The crop app reads in and writes its image to out.
	 */
	public static void cropImage(Activity activity, Uri in, Uri out, int requestCode, int aspectX,
								 int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(in, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// Asks for no bitmap in the result; the cropped image is expected at out instead.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * A new file Uri in the app's pictures folder; type 1 (MEDIA_TYPE_IMAGE) is a JPEG image.
	 */
	public static Uri createImageUri(Context context, int type) {
		// Any other type yields null, so callers must handle a null Uri.
		if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
			return null;
		}
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Makes sure the pictures folder exists before a Uri into it is handed out.
		dir.mkdirs();
		// nanoTime keeps names apart between calls, giving names such as IMG_123456789.jpg.
		return Uri.fromFile(new File(dir, "IMG_" + System.nanoTime() + ".jpg"));
	}

	/**
	 * The file path of a file Uri, or of a content Uri through its DATA column.
	 */
	public static String getPath(Context context, Uri uri) {
		// A file Uri already carries the path, so no query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Other Uris are queried for the single DATA column; the first row gives the path, and a
		// null or empty cursor leaves it null.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
