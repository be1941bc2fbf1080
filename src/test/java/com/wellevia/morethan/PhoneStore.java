/*
 * Answers content queries from a static map keyed by URI authority, so every instance and every
 * test sees the same rows until clear() is called, as BandTestSupport.end() does. Rows go in
 * through put() or insert(), and query() turns the rows of an authority into a MatrixCursor whose
 * columns are the union of their keys. Projection, selection and sort order are ignored, so a
 * query always returns every row of its authority, and delete and update change nothing.
 */
package com.wellevia.morethan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's SMS box and call log as their system providers answer a query: the rows a test put
 * there (under Robolectric no such provider exists). Register it with
 * Robolectric.setupContentProvider(PhoneStore.class, authority).
 */
public class PhoneStore extends ContentProvider {
    private static final Map<String, List<ContentValues>> rows = new HashMap<>();

    /** A row under the authority (sms, call_log). */
    public static synchronized void put(String authority, ContentValues row) {
        rows.computeIfAbsent(authority, k -> new ArrayList<>()).add(row);
    }

    public static synchronized void clear() {
        rows.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An authority with no rows gives a cursor with no columns and no rows.
        List<ContentValues> list = rows.getOrDefault(uri.getAuthority(), new ArrayList<>());
        List<String> columns = new ArrayList<>();
        for (ContentValues row : list) {
            for (String key : row.keySet()) {
                // Columns keep first-seen order; rows {address, body} and {address, date} give
                // address, body, date, with null for the keys a row lacks.
                if (!columns.contains(key)) columns.add(key);
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : list) {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) values[i] = row.get(columns.get(i));
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        put(uri.getAuthority(), values);
        // The given URI is returned as is, not a URI naming the new row.
        return uri;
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
