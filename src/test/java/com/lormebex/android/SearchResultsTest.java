/*
 * Exercises the SearchResults activity against the real ThoughtProvider: thoughts are inserted
 * through the content resolver, a search intent carries the query, and the tests read the activity
 * title and the rows the list adapter builds. They cover which thoughts match and in what order
 * under each sortingOrder preference, the title for two, one and zero results and for a start with
 * no search, and that tapping a row starts an edit of that thought's URI and finishes the results.
 */
package com.lormebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lormebex.android.provider.Definition;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * lastViewedDate is left out, so the provider sets it to the insert time.
     */
    private Uri store(String title, String content, String created, String modified) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("createDate", created);
        values.put("modifiedDate", modified);
        // Returns the new thought's item URI, which the tap test compares with the started
        // intent's data.
        return context.getContentResolver().insert(Definition.Thought.CONTENT_URI, values);
    }

    private static SearchResults search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchResults.class, intent).setup().get();
    }

    private static String rowText(SearchResults results, int position, int id) {
        ListAdapter adapter = results.getListAdapter();
        // A fresh row view is built with no recycled view, so its texts come only from the given
        // position.
        View row = adapter.getView(position, null, results.getListView());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String dateTime(String millis) {
        Date date = new Date(Long.parseLong(millis));
        // A date followed by a space and a time, both in the device formats, matching how the rows
        // show a stored date.
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    @Test
    public void listsMatchesInPreferredOrder() {
        store("Beta plan", "nothing", "1100000000000", "1300000000000");
        store("Alpha", "a plan for later", "1200000000000", "1200000000000");
        store("Other", "unrelated", "1300000000000", "1400000000000");

        SearchResults results = search("plan");
        // "Beta plan" matches by title and "Alpha" by content; "Other" has the word in neither, so
        // two rows remain.
        assertEquals(2, results.getListAdapter().getCount());
        // The count and the query are passed as strings into the results title.
        assertEquals(context.getString(R.string.search_results, "2", "plan"), results.getTitle());
        // Never set: newest modified first
        assertEquals("Beta plan", rowText(results, 0, R.id.thoughtTitle));
        // The creation date is shown followed by " - ", with the modified date in its own view.
        assertEquals(dateTime("1100000000000") + " - ", rowText(results, 0, R.id.createDate));
        assertEquals(context.getString(R.string.modified) + " " + dateTime("1300000000000"),
                rowText(results, 0, R.id.modifiedDate));

        // Pairs of preference value and expected first title: by title "Alpha" sorts before "Beta
        // plan"; by createDate newest first Alpha (1200000000000) beats Beta (1100000000000); by
        // modifiedDate Beta (1300000000000) beats Alpha (1200000000000).
        String[] orders = { "title", "Alpha", "createDate", "Alpha", "modifiedDate", "Beta plan" };
        for (int i = 0; i < orders.length; i += 2) {
            // commit writes at once, so the next search reads the new order.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sortingOrder", orders[i]).commit();
            assertEquals(orders[i], orders[i + 1], rowText(search("plan"), 0, R.id.thoughtTitle));
        }
    }

    @Test
    public void titleTellsOneOrNoResultAndNoSearchListsNothing() {
        store("Single", "text", "1100000000000", "1100000000000");
        // The lowercase query finds "Single", and the title repeats the query as typed.
        assertEquals(context.getString(R.string.search_result_one, "single"), search("single").getTitle());
        assertEquals(context.getString(R.string.search_result_no, "missing"), search("missing").getTitle());

        // Built without a search intent, the activity lists nothing and shows the settings
        // description as its title.
        SearchResults none = Robolectric.buildActivity(SearchResults.class).setup().get();
        assertEquals(0, none.getListAdapter().getCount());
        assertEquals(context.getString(R.string.settings_description), none.getTitle());
    }

    @Test
    public void tappingRowOpensEditorAndClosesResults() {
        Uri uri = store("Open me", "text", "1100000000000", "1100000000000");
        SearchResults results = search("open");
        shadowOf(results.getListView()).performItemClick(0);

        Intent started = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, started.getAction());
        assertEquals(uri, started.getData());
        // Resolving the MIME type from the provider gives the single-thought type, so the
        // manifest's intent filters can pick the activity.
        started.setDataAndType(started.getData(), started.resolveType(context));
        assertEquals(ThoughtEditor.class.getName(),
                context.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        // The results activity closes itself once the editor is started.
        assertTrue(results.isFinishing());
    }
}
