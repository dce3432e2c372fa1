/*
 * Serves files bundled in the app's assets through a read-only content provider. Each URI path,
 * minus its leading slash, names an asset; openAssetFile and openTypedAssetFile return its
 * descriptor, and query reports its name, size and type. Every file is reported as a JPEG image,
 * and insert, update and delete change nothing. The asset manager is fetched once in onCreate and
 * shared by all lookups, so onCreate must run before any of them.
 */
package com.mivorio.dev518376.app500149;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    // Error message generator
    private static String createErrorMessage(Uri uri) {
    	// Builds the text from a string resource, with the URI as its format argument, through the
    	// application instance.
    	return MivorioApplication.getInstance().getString(R.string.unable_to_open_file,uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(createErrorMessage(uri));
        }

        try {
            // openFd only works for assets stored uncompressed in the package; for a compressed or
            // absent asset it throws IOException, which is reported as FileNotFoundException.
            return assetManager.openFd(path);
        }
        catch (IOException e) {
        	throw new FileNotFoundException(createErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts) throws FileNotFoundException {
        // Same path rule as openAssetFile; the requested MIME type and options are not used.
        String path = uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(createErrorMessage(uri));
        }

        try {
            return assetManager.openFd(path);
        }
        catch (IOException e) {
        	throw new FileNotFoundException(createErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long length;
        // A path that cannot be resolved to an asset is not an error here; it just yields a length
        // of 0.
        String path = uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
        if (path == null) {
            length = 0;
        }
        else {
            // query the underlying file
            try {
                AssetFileDescriptor afd = assetManager.openFd(path);
                if (afd != null) {
                    length = afd.getLength();
                    try {
                        // Only the length was needed, so a failure to close is ignored.
                        afd.close();
                    }
                    catch (IOException ioe) {
                        // intentionally left blank
                    }
                }
                else {
                    length = 0;
                }
            }
            catch (IOException e) {
                length = 0;
            }
        }

        // A length of 0, whether from an empty, missing or unopenable asset, leaves out the _size
        // column instead of reporting 0.
        String columns[] = length == 0
                ? new String[] { "_display_name", "mime_type", "_data" }
                : new String[] { "_display_name", "_size", "mime_type", "_data" };

        MatrixCursor cursor = new MatrixCursor(columns);
        if (length == 0) {
            // _data holds only the last path segment, e.g. "a.jpg" for "images/a.jpg", not the
            // full asset path.
            cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        }
        else {
            cursor.addRow(new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() });
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
