/*
 * Serves the thoughts table of an SQLite database through the content resolver, answering the two
 * URI forms of Definition: the whole directory and a single thought by numeric id. Query, update
 * and delete all build their WHERE clause and arguments through selection and selectionArgs, so a
 * single-thought URI narrows any caller's selection to that id. The database helper is made in
 * onCreate and opened by each operation as it needs it. Insert fills in missing dates and empty
 * text, then notifies observers of the new thought's URI, as update and delete do for the URI they
 * were given, and query registers its cursor for those notifications.
 */
package com.lormebex.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content provider of the thoughts, stored in an SQLite table. Dates are milliseconds since the
 * epoch as decimal strings.
 * 
 */
public class ThoughtProvider extends ContentProvider {

    private static final String DATABASE_NAME = "thoughts.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which does nothing, so the existing
     * table would be kept as it is.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "thoughts";

    private static final int THOUGHTS = 1;
    private static final int THOUGHT_ID = 2;
    /**
     * Unknown URIs match as NO_MATCH, which getType and selection turn into an
     * IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(Definition.AUTHORITY, TABLE, THOUGHTS);
        // The "#" wildcard matches only a numeric segment, so "thoughts/abc" matches neither
        // pattern and is rejected.
        URI_MATCHER.addURI(Definition.AUTHORITY, TABLE + "/#", THOUGHT_ID);
    }

    private SQLiteOpenHelper mOpenHelper;

    /**
     * Creates the thoughts table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(final Context aContext) {
            super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase aDb) {
            // _id INTEGER PRIMARY KEY aliases the rowid, so the id returned by insert is the
            // thought's _id; the date columns hold decimal millisecond strings.
            aDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, title TEXT, content TEXT,"
                    + " createDate TEXT, modifiedDate TEXT, lastViewedDate TEXT, lastSyncDate TEXT)");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase aDb, final int aOldVersion, final int aNewVersion) {
            // Only one version exists so far
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(final Uri aUri) {
        switch (URI_MATCHER.match(aUri)) {
            case THOUGHTS:
                return Definition.Thought.CONTENT_TYPE;
            case THOUGHT_ID:
                return Definition.Thought.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + aUri);
        }
    }

    @Override
    public Cursor query(final Uri aUri, final String[] aProjection, final String aSelection,
            final String[] aSelectionArgs, final String aSortOrder) {
        // An unknown URI throws from selection rather than returning a cursor.
        Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE, aProjection,
                selection(aUri, aSelection), selectionArgs(aUri, aSelectionArgs), null, null, aSortOrder);
        // A cursor registered with this URI hears notifyChange calls for it and for URIs below it,
        // so a list on the directory hears changes to single thoughts.
        cursor.setNotificationUri(getContext().getContentResolver(), aUri);
        return cursor;
    }

    /**
     * Insert a thought; the dates not given are now, title and content empty, never synced.
     * 
     * @return the new thought's URI, or null if the URI is not the thoughts directory or the
     *         row could not be inserted
     */
    @Override
    public Uri insert(final Uri aUri, final ContentValues aValues) {
        // An item URI such as thoughts/5 yields null here rather than the exception getType would
        // throw.
        if (URI_MATCHER.match(aUri) != THOUGHTS) {
            return null;
        }
        // Works on a copy so the caller's values are left as given, and a null argument still gets
        // defaults.
        ContentValues values = (aValues == null) ? new ContentValues() : new ContentValues(aValues);
        String now = String.valueOf(System.currentTimeMillis());
        // All missing dates take the same now, e.g. 1300000000000 for createDate, modifiedDate and
        // lastViewedDate alike; lastSyncDate is not filled, so it stays NULL, which means never
        // synced.
        for (String date : new String[] { "createDate", "modifiedDate", "lastViewedDate" }) {
            if (!values.containsKey(date)) {
                values.put(date, now);
            }
        }
        for (String text : new String[] { "title", "content" }) {
            if (!values.containsKey(text)) {
                values.put(text, "");
            }
        }
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be written.
        if (id < 0) {
            return null;
        }
        Uri thoughtUri = ContentUris.withAppendedId(Definition.Thought.CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(thoughtUri, null);
        return thoughtUri;
    }

    @Override
    public int update(final Uri aUri, final ContentValues aValues, final String aSelection,
            final String[] aSelectionArgs) {
        // Values are written as given; no date is touched here, so callers set modifiedDate
        // themselves.
        int count = mOpenHelper.getWritableDatabase().update(TABLE, aValues, selection(aUri, aSelection),
                selectionArgs(aUri, aSelectionArgs));
        // Observers are told even when no row matched.
        getContext().getContentResolver().notifyChange(aUri, null);
        return count;
    }

    @Override
    public int delete(final Uri aUri, final String aSelection, final String[] aSelectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(TABLE, selection(aUri, aSelection),
                selectionArgs(aUri, aSelectionArgs));
        getContext().getContentResolver().notifyChange(aUri, null);
        return count;
    }

    /**
     * The selection for a URI: a single thought's URI adds its id to the given selection.
     */
    private static String selection(final Uri aUri, final String aSelection) {
        switch (URI_MATCHER.match(aUri)) {
            case THOUGHTS:
                return aSelection;
            case THOUGHT_ID:
                // For thoughts/5 with selection "title = ?" this yields "_id = ? AND (title = ?)";
                // the parentheses keep an OR in the caller's selection from escaping the id test.
                return "_id = ?" + (TextUtils.isEmpty(aSelection) ? "" : " AND (" + aSelection + ")");
            default:
                throw new IllegalArgumentException("Unknown URI " + aUri);
        }
    }

    /**
     * The selection arguments for a URI: a single thought's id comes first.
     */
    private static String[] selectionArgs(final Uri aUri, final String[] aSelectionArgs) {
        if (URI_MATCHER.match(aUri) != THOUGHT_ID) {
            // Directory URIs pass the caller's arguments through unchanged, null included.
            return aSelectionArgs;
        }
        int count = (aSelectionArgs == null) ? 0 : aSelectionArgs.length;
        String[] args = new String[count + 1];
        // The id goes first to bind the leading "_id = ?" placeholder; with args {"x"} and
        // thoughts/5 the result is {"5", "x"}.
        args[0] = aUri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(aSelectionArgs, 0, args, 1, count);
        }
        return args;
    }
}
