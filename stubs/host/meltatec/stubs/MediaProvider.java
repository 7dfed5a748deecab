/*
 * Stand-in for the phone's media provider (authority media), a host piece: images with
 * MediaStore's "_data" column (the file's path). Insert on content://media/external/images/media
 * gives the row's Uri; a query on that Uri answers that row; scan_file (MediaStore.scanFile, which
 * Android calls on a camera intent's file:// output) adds a file and hands its Uri back; openFile
 * opens a row's file, so the camera writes the photo through that Uri.
 * The start and the tests register it with Robolectric.setupContentProvider.
 */
package meltatec.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends SqliteTableProvider {

    public MediaProvider() {
        super("images", MediaStore.Images.Media.DATA);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's selection is dropped and only the Uri's trailing id picks the row, unlike
        // Android's media provider, which honours the selection.
        return super.query(uri, projection, "_id = ?", new String[]{String.valueOf(ContentUris.parseId(uri))}, sortOrder);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) return null;
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (!row.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
