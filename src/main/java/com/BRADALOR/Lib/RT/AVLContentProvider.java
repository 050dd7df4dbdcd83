/*
 * Exposes the shared record-store table through the platform content-provider interface. Every
 * operation fetches the writable database from RecStoreUtils and passes its arguments straight to
 * the matching SQLiteDatabase call on TABLE_SHARED_STORE. The Uri is never examined, so any Uri
 * sent to this provider reaches the same table.
 */
package com.BRADALOR.Lib.RT;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.BRADALOR.Lib.Utils.RecStoreUtils;

/**
 * Shares the public AVL store ("RTPublic", one text row per value in the "value" column) with other
 * components. The rows live in the shared table of the app's record store database, so the
 * provider and RecStoreUtils see the same data.
 */
public class AVLContentProvider extends ContentProvider
{
    private static final String AUTHORITY = "com.BRADALOR.tpMobile.AVLContentProvider";
    /**
     * Rows inserted through the provider are addressed by appending the new row id to this Uri.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + RecStoreUtils.SFN_SHARED_AVL);

    private static final String MIME_TYPE = "vnd.android.cursor.dir/vnd.BRADALOR." + RecStoreUtils.SFN_SHARED_AVL;

    public static String getStorageName()
    {
        return RecStoreUtils.SFN_SHARED_AVL;
    }

    @Override
    public boolean onCreate()
    {
        // The database is opened on first use, once the application context exists.
        return true;
    }

    private SQLiteDatabase getDatabase()
    {
        return RecStoreUtils.getInstance().getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Selection, arguments and sort order come from the caller unchanged; no grouping or
        // having clause is used.
        return getDatabase().query(RecStoreUtils.TABLE_SHARED_STORE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri)
    {
        return MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long id = getDatabase().insert(RecStoreUtils.TABLE_SHARED_STORE, null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be written, which is passed on as a
        // null Uri.
        return (id < 0) ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // A null selection deletes every row of TABLE_SHARED_STORE.
        return getDatabase().delete(RecStoreUtils.TABLE_SHARED_STORE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return getDatabase().update(RecStoreUtils.TABLE_SHARED_STORE, values, selection, selectionArgs);
    }
}
