package com.jx.duoduo.ldx.phonecall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore as the local-video picker uses it: video rows (_id, duration in ms) kept
 * in memory; a query answers the projection and the one selection the picker sends,
 * "duration between ? and ?", with SQL's inclusive bounds.
 */
public class FakeMediaStore extends ContentProvider {
    private final List<long[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = rows.size() + 1;
        rows.add(new long[]{id, values.getAsLong("duration")});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!"duration between ? and ?".equals(selection)) throw new UnsupportedOperationException(selection);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (long[] row : rows) {
            if (row[1] < Long.parseLong(args[0]) || row[1] > Long.parseLong(args[1])) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = "_id".equals(projection[i]) ? row[0] : row[1];
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
