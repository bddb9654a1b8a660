/*
 * Runs a text search over thoughts and lists the matches. onCreate queries the content provider
 * only when started with ACTION_SEARCH. It binds the cursor to a list through an adapter whose
 * binder formats the two date columns, then sets the screen title from the number of matches. The
 * intent's data URI is shared state: it is forced to the thoughts content URI, and onListItemClick
 * appends a row id to it to open the editor for that row.
 */
package com.lormebex.android;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lormebex.android.provider.Definition;
import com.lormebex.android.util.FormatterHelper;
import com.lormebex.android.util.PrefHelper;

/**
 * Activity used to display the results of a search to the user.
 * 
 */
public class SearchResults extends ListActivity {

    /**
     * Order matters here. The view binder finds the date columns by position: index 2 is
     * createDate and index 3 is modifiedDate.
     */
    private static final String[] PROJECTION = new String[] { "_id", // 0
            "title", 
            "createDate", 
            "modifiedDate",
            };

    private SharedPreferences preferences;
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

        Intent intent = getIntent();
        // A base URI is set so onListItemClick can always append a row id, even when the caller
        // supplied no data.
        if (intent.getData() == null) {
            intent.setData(Definition.Thought.CONTENT_URI);
        }

        // For any action other than ACTION_SEARCH the cursor stays null. The adapter then shows an
        // empty list, and getTitle falls back to its default text.
        Cursor cursor = null;
        String searchStr ="";
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchStr = intent.getStringExtra(SearchManager.QUERY);
            Log.i("ST", "Search: " + searchStr);
            // The same wildcard pattern fills both placeholders. A search for "tea" therefore
            // matches any row whose title or content contains "tea" anywhere.
            String[] queryStrings = {"%" + searchStr + "%","%" + searchStr + "%"};
            intent.setData(Definition.Thought.CONTENT_URI);
            // managedQuery ties the cursor to the activity lifecycle. The sort order comes from
            // the user's preferences through PrefHelper.
            cursor = managedQuery(getIntent().getData(), PROJECTION, "title like ? OR content like ?",
                    queryStrings, PrefHelper.getSortingOrder(preferences));
        }

        getListView().setOnCreateContextMenuListener(this);
        adapter = new SimpleCursorAdapter(this, R.layout.relthoughtlist, cursor,
                new String[] { "title", "createDate", "modifiedDate" }, 
                new int[] { R.id.thoughtTitle, R.id.createDate, R.id.modifiedDate});
        
        // Define a binder to format the date columns
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            // Returning true tells the adapter this view is already filled. Returning false lets
            // the adapter bind the column as plain text, which is what happens for the title
            // column at index 1.
            public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
                // Override for created date
                if (aColumnIndex == 2) {
                    TextView textView = (TextView) aView;
                    String createDate = aCursor.getString(aColumnIndex);
                    String cDateText = FormatterHelper.formatDate(getApplicationContext(), createDate);
                    String cTimeText = FormatterHelper.formatTime(getApplicationContext(), createDate);
                    // The created text ends with a separator so it reads as the first part of the
                    // row's date information.
                    textView.setText(cDateText + " " + cTimeText + " - ");
                    return true;
                }
                // Override for modified date
                if (aColumnIndex == 3) {
                    TextView textView = (TextView) aView;
                    String modifiedDate = aCursor.getString(aColumnIndex);
                    String modDateText = FormatterHelper.formatDate(getApplicationContext(), modifiedDate);
                    String modTimeText = FormatterHelper.formatTime(getApplicationContext(), modifiedDate);
                    String infoText = getString(R.string.modified) + " " + modDateText + " " + modTimeText;
                    textView.setText(infoText);
                    return true;
                }
                return false;
            }
        });

        setListAdapter(adapter);
        setTitle(getTitle(cursor, searchStr));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row id comes from the cursor's _id column. For example, id 7 turns the base thoughts
        // URI into that URI followed by /7.
        Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);

        // Start thought editor
        Intent editorIntent = new Intent(Intent.ACTION_EDIT, uri);
        startActivity(editorIntent);
        // Close current activity
        finish();
    }

    /**
     * Build a title based on the search and list of results.
     * @param aCursor the search results, may be null
     * @param aSearchStr the searched text
     * @return the title text
     */
    private String getTitle(Cursor aCursor, String aSearchStr) {
        // Without a cursor, the default text from this resource becomes the title.
        String result = getString(R.string.settings_description);
        if (aCursor != null) {
            int rows = aCursor.getCount();
            if (rows == 0) {
                result = getResources().getString(R.string.search_result_no, aSearchStr);
            } else if (rows == 1) {
                result = getResources().getString(R.string.search_result_one, aSearchStr);
            } else if (rows > 1) {
                result = getResources().getString(R.string.search_results,
                        String.valueOf(rows), aSearchStr);
            }
        }
        return result;
    }

}
