/*
 * Drives the ThoughtEditor activity under Robolectric with ThoughtProvider as its store, reading
 * rows back through the content resolver to see what the editor saved. Helpers seed a thought with
 * all three dates set to OLD, read a row's six columns in a fixed order, open an editor for an
 * intent action and URI, leave it through finish and the pause-stop-destroy lifecycle, pick an
 * options-menu item by its title, and press a button of the latest alert dialog. The tests cover
 * insert, edit, the error screen, delete confirmation, the info dialog, mail sending and two
 * editors open at once.
 */
package com.lormebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.TextView;

import com.lormebex.android.provider.Definition;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThoughtEditorTest {

    /**
     * A fixed past time, so any date the editor writes on leaving differs from it.
     */
    private static final String OLD = "1000000000000";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri store(String title, String content) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("createDate", OLD);
        values.put("modifiedDate", OLD);
        values.put("lastViewedDate", OLD);
        // lastSyncDate is not given, so the row starts as never synced.
        return resolver.insert(Definition.Thought.CONTENT_URI, values);
    }

    /** Reads title, content, createDate, modifiedDate, lastViewedDate, lastSyncDate; null when gone. */
    private String[] read(Uri uri) {
        try (Cursor c = resolver.query(uri, new String[] { "title", "content", "createDate", "modifiedDate",
                "lastViewedDate", "lastSyncDate" }, null, null, null)) {
            // No row means the URI matched nothing, for instance after a delete.
            if (!c.moveToFirst()) {
                return null;
            }
            String[] row = new String[6];
            for (int i = 0; i < row.length; i++) {
                // Column i follows the projection order: 0 title, 1 content, 2 createDate, 3
                // modifiedDate, 4 lastViewedDate, 5 lastSyncDate.
                row[i] = c.getString(i);
            }
            return row;
        }
    }

    private static ActivityController<ThoughtEditor> editor(String action, Uri uri) {
        return Robolectric.buildActivity(ThoughtEditor.class, new Intent(action, uri)).setup();
    }

    private static void leave(ActivityController<ThoughtEditor> editor) {
        // finish comes first, so the editor is already finishing when pause, stop and destroy run;
        // rows are read only after this returns.
        editor.get().finish();
        editor.pause().stop().destroy();
    }

    private static void select(Activity activity, int title) {
        // A fresh menu is filled by the activity itself, then the item is found by its title
        // string and handed back as if tapped.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findMenuItem(activity.getString(title)));
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Running the main looper lets work posted by the click finish before the test checks the
        // row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String dateTime(Activity activity, String millis) {
        Date date = new Date(Long.parseLong(millis));
        return DateFormat.getDateFormat(activity).format(date) + " " + DateFormat.getTimeFormat(activity).format(date);
    }

    @Test
    public void insertCreatesThoughtAndSavesWhatIsTyped() {
        ActivityController<ThoughtEditor> controller = editor(Intent.ACTION_INSERT, Definition.Thought.CONTENT_URI);
        ThoughtEditor editor = controller.get();
        // The editor reports the new thought's URI as the action string of its result intent.
        Uri uri = Uri.parse(shadowOf(editor).getResultIntent().getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String[] row = read(uri);
        assertEquals("", row[0]);
        // With no dates supplied, the provider gives createDate, modifiedDate and lastViewedDate
        // the same value; lastSyncDate stays null.
        assertTrue(row[2] != null && row[2].equals(row[3]) && row[2].equals(row[4]));
        assertEquals(null, row[5]);

        EditText title = (EditText) editor.findViewById(R.id.edittitle);
        assertEquals(editor.getText(R.string.insert_titel), title.getHint());
        assertTrue(title.hasFocus());
        title.setText("Groceries");
        ((EditStyledText) editor.findViewById(R.id.content)).setText("milk");
        leave(controller);
        row = read(uri);
        assertEquals("Groceries", row[0]);
        assertTrue(row[1], row[1].contains("milk"));
    }

    @Test
    public void emptyNewThoughtIsDeletedAndRefusedInsertCloses() {
        ActivityController<ThoughtEditor> controller = editor(Intent.ACTION_INSERT, Definition.Thought.CONTENT_URI);
        Uri uri = Uri.parse(shadowOf(controller.get()).getResultIntent().getAction());
        leave(controller);
        // Leaving a new thought that was never filled in removes its row and turns the result into
        // RESULT_CANCELED.
        assertEquals(null, read(uri));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());

        Uri item = Uri.withAppendedPath(Definition.Thought.CONTENT_URI, "7");
        for (String action : new String[] { Intent.ACTION_INSERT, Intent.ACTION_VIEW }) {
            // Insert on a single-thought URI and view of any thought are refused: the editor
            // finishes right after create.
            assertTrue(Robolectric.buildActivity(ThoughtEditor.class, new Intent(action, item)).create().get().isFinishing());
        }
    }

    @Test
    public void editShowsStyledThoughtAndSavesOnlyChanges() {
        Uri uri = store("Plan", "<b>bold</b> move");
        ActivityController<ThoughtEditor> controller = editor(Intent.ACTION_EDIT, uri);
        ThoughtEditor editor = controller.get();
        EditStyledText content = (EditStyledText) editor.findViewById(R.id.content);
        assertEquals("Plan", ((EditText) editor.findViewById(R.id.edittitle)).getText().toString());
        // The stored bold markup is shown as styled text, so the plain text reads "bold move".
        assertEquals("bold move", content.getText().toString());
        content.append(" now");
        leave(controller);
        String[] saved = read(uri);
        // The bold tags survive the round trip through the field and back to HTML.
        assertTrue(saved[1], saved[1].contains("<b>bold</b> move now"));
        // Editing moves both modifiedDate and lastViewedDate away from OLD.
        assertNotEquals(OLD, saved[3]);
        assertNotEquals(OLD, saved[4]);

        // Opened again and left unchanged: content and modifiedDate stay, lastViewedDate moves
        ContentValues viewed = new ContentValues();
        // Both dates are reset to OLD so the second, unchanged visit shows which one it moves.
        viewed.put("modifiedDate", OLD);
        viewed.put("lastViewedDate", OLD);
        resolver.update(uri, viewed, null, null);
        leave(editor(Intent.ACTION_EDIT, uri));
        String[] again = read(uri);
        assertEquals(saved[1], again[1]);
        // With no change made, modifiedDate stays OLD while lastViewedDate is updated.
        assertEquals(OLD, again[3]);
        assertNotEquals(OLD, again[4]);
    }

    @Test
    public void missingCursorOrThoughtShowsError() {
        Uri gone = store("Gone", "text");
        resolver.delete(gone, null, null);
        // A URI no provider answers and a deleted thought both lead to the error title, with the
        // error message in the content field.
        for (Uri uri : new Uri[] { Uri.parse("content://unknown.authority/thoughts/1"), gone }) {
            ActivityController<ThoughtEditor> controller = editor(Intent.ACTION_EDIT, uri);
            ThoughtEditor editor = controller.get();
            assertEquals(editor.getText(R.string.error_title), editor.getTitle());
            assertEquals(editor.getString(R.string.error_message),
                    ((EditStyledText) editor.findViewById(R.id.content)).getText().toString());
            leave(controller);
        }
        // Leaving the error screen does not bring the deleted row back.
        assertEquals(null, read(gone));
    }

    @Test
    public void deleteAsksAndOnlyYesDeletes() {
        Uri uri = store("Old", "text");
        ThoughtEditor editor = editor(Intent.ACTION_EDIT, uri).get();
        select(editor, R.string.menu_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.confirm_delete), shadowOf(dialog).getMessage().toString());
        // Not cancelable, so only the buttons close the dialog.
        assertFalse(shadowOf(dialog).isCancelable());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Old", read(uri)[0]);
        // No keeps the thought and the editor open; only Yes deletes and finishes.
        assertFalse(editor.isFinishing());

        select(editor, R.string.menu_delete);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(null, read(uri));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void infoShowsDatesAndSyncState() {
        Uri uri = store("Info", "text");
        ContentValues dates = new ContentValues();
        // After this update the three dates differ: created OLD, modified 1100000000000, last
        // viewed 1200000000000, each shown in its own field.
        dates.put("modifiedDate", "1100000000000");
        dates.put("lastViewedDate", "1200000000000");
        resolver.update(uri, dates, null, null);
        ThoughtEditor editor = editor(Intent.ACTION_EDIT, uri).get();
        select(editor, R.string.menu_thought_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(editor.getText(R.string.thought_info), shadowOf(dialog).getTitle());
        assertEquals(dateTime(editor, OLD), text(dialog, R.id.infoCreateText));
        assertEquals(dateTime(editor, "1100000000000"), text(dialog, R.id.infoModifiedText));
        assertEquals(dateTime(editor, "1200000000000"), text(dialog, R.id.infoLastViewedText));
        // A null lastSyncDate is shown as the no-sync text instead of a date.
        assertEquals(editor.getString(R.string.no_sync), text(dialog, R.id.infoLastSyncedText));

        ContentValues synced = new ContentValues();
        synced.put("lastSyncDate", "1300000000000");
        resolver.update(uri, synced, null, null);
        // A new editor reads the row again, now with the sync date set.
        editor = editor(Intent.ACTION_EDIT, uri).get();
        select(editor, R.string.menu_thought_info);
        assertEquals(dateTime(editor, "1300000000000"), text(ShadowDialog.getLatestDialog(), R.id.infoLastSyncedText));
    }

    @Test
    public void sendMailOffersStyledThought() {
        ThoughtEditor editor = editor(Intent.ACTION_EDIT, store("Mail", "<i>hello</i>")).get();
        select(editor, R.string.menu_send_mail);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's title is the literal "Email:".
        assertEquals("Email:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        assertEquals("Mail", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The italic tags are turned into styled text; trimming leaves only the words to compare.
        assertEquals("hello", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
    }

    @Test
    public void twoEditorsKeepTheirOwnThoughts() {
        Uri first = store("First", "one");
        ContentValues created = new ContentValues();
        // The second thought gets a later createDate, so the first editor's dialog showing OLD
        // proves it read its own row.
        created.put("createDate", "1400000000000");
        Uri second = store("Second", "two");
        resolver.update(second, created, null, null);

        ActivityController<ThoughtEditor> firstEditor = editor(Intent.ACTION_EDIT, first);
        ThoughtEditor secondEditor = editor(Intent.ACTION_EDIT, second).get();
        select(firstEditor.get(), R.string.menu_thought_info);
        assertEquals(dateTime(secondEditor, OLD), text(ShadowDialog.getLatestDialog(), R.id.infoCreateText));

        select(secondEditor, R.string.menu_delete);
        // The second thought is deleted while the first editor is still open.
        click(AlertDialog.BUTTON_POSITIVE);
        ((EditText) firstEditor.get().findViewById(R.id.edittitle)).setText("First, edited");
        leave(firstEditor);
        // The first editor saves its own edit and does not bring back the deleted second thought.
        assertEquals("First, edited", read(first)[0]);
        assertEquals(null, read(second));
    }
}
