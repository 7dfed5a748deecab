/*
 * Stand-in for the phone's media provider (authority media), a host piece: images with
 * MediaStore's "_data" column (the file's path). Insert on content://media/external/images/media
 * gives the row's Uri; a query on that Uri answers that row.
 * The start and the tests register it with Robolectric.setupContentProvider.
 */
package meltatec.stubs;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

public class MediaProvider extends SqliteTableProvider {

    public MediaProvider() {
        super("images", "_data");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.query(uri, projection, "_id = ?", new String[]{String.valueOf(ContentUris.parseId(uri))}, sortOrder);
    }
}
