/*
 * Opens a single thought for editing, either an existing one (ACTION_EDIT) or a newly inserted
 * empty row (ACTION_INSERT). It writes changes back through the content resolver whenever the
 * screen pauses. onCreate resolves the thought URI and loads its cursor. onResume fills the fields
 * and records the original title and content once, and onPause compares against those originals to
 * decide whether to update the title, content and modified date. A null mCursor marks a missing or
 * deleted thought: it turns off saving, the info dialog and mail, and makes onResume show an
 * error.
 */
package com.lormebex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.lormebex.android.util.FormatterHelper;

/**
 * A generic activity for viewing and editing a thought.
 * 
 */
public class ThoughtEditor extends Activity {
    
    // Columns read for the thought
    private static final String[] PROJECTION = new String[] { "_id", // 0
            "content", // 1
            "title", // 2
            "createDate", // 3
            "modifiedDate", // 4
            "lastViewedDate", // 5
            "lastSyncDate", // 6
    };

    /**
     * These indexes must match the positions in PROJECTION. Column 0 (_id) is never read by index.
     */
    private static final int COLUMN_INDEX_NOTE = 1;
    private static final int COLUMN_INDEX_TITLE = 2;
    private static final int COLUMN_INDEX_C_DATE = 3;
    private static final int COLUMN_INDEX_M_DATE = 4;
    private static final int COLUMN_INDEX_V_DATE = 5;
    private static final int COLUMN_INDEX_S_DATE = 6;
    
    // Menu item ids
    private static final int DELETE_ID = Menu.FIRST;
    /**
     * The ids differ only by their offset from Menu.FIRST. onOptionsItemSelected relies on them to
     * tell the items apart.
     */
    private static final int THOUGHT_INFO_ID = Menu.FIRST + 1;
    private static final int SEND_PER_MAIL_ID = Menu.FIRST + 2;
    
    // Original content to check changes for modification date 
    private String mOriginalContent;
    /**
     * The cursor of this editor's thought; deleteNote sets it to null.
     */
    private Cursor mCursor;
    /**
     * Set once, either restored in onCreate or taken in onResume. isContentChanged compares
     * against it together with mOriginalContent.
     */
    private String mOriginalTitle;
    private static final String SPACE = " ";
    
    // Keys for the saved instance state
    private static final String ORIGINAL_CONTENT = "origContent";
    /**
     * Both keys only need to differ from each other and stay the same between saving and
     * restoring.
     */
    private static final String ORIGINAL_TITLE = "orgiTitle";
    // Pause activity mode
    private boolean inPauseMode;
    // Fields
    private Uri mUri;
    private EditStyledText mText;
    private EditText mTitle;
    
    @Override
    protected void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // A fresh start reads the fields from the cursor in onResume, not from the views.
        inPauseMode = false;
        final Intent intent = getIntent();
        // View mode or edit mode
        final String action = intent.getAction();
        if (Intent.ACTION_EDIT.equals(action)) {
            
            Log.i("ST", "ACTION_EDIT");
            mUri = intent.getData();
            
        } else if (Intent.ACTION_INSERT.equals(action)) {
            
            Log.i("ST", "ACTION_INSERT");
            
            // Inserting with null values creates an empty row. The URI returned for it becomes the
            // thought this editor works on.
            mUri = getContentResolver().insert(intent.getData(), null);
            if (mUri == null) {
                Log.e("ST", "ThoughtEditor: Failed to insert new thought into "
                        + getIntent().getData());
                finish();
                return;
            }
            // The caller receives the new row's URI as a string, placed in the result intent's
            // action.
            setResult(RESULT_OK, (new Intent()).setAction(mUri.toString()));
            
        } else {
            Log.e("ST", "ThoughtEditor: Unknown action, exiting");
            finish();
            return;
        }
        
        setContentView(R.layout.thoughteditor);
        mText = (EditStyledText) findViewById(R.id.content);
        mTitle = (EditText) findViewById(R.id.edittitle);
        
        // On ACTION_INSERT this queries the row just created, so a new thought loads with whatever
        // the provider stored for it.
        mCursor = managedQuery(mUri, PROJECTION, null, null, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            String styledContent = mCursor.getString(COLUMN_INDEX_NOTE);
            mText.setHtml(styledContent);
            
            mTitle.setText(mCursor.getString(COLUMN_INDEX_TITLE));
            mCursor.moveToFirst();
        } else {
            // No row: the thought no longer exists, so onResume shows the error message.
            mCursor = null;
        }
        // Request focus on title
        if (mTitle.getText().toString().length() == 0) {
            // View empty title
            mTitle.setHint(R.string.insert_titel);
            // When the title is empty, the hint is shown and focus goes to the title before the
            // content.
            mTitle.requestFocus();
        }
        
        // Restored originals are not null, so onResume keeps them and does not replace them with
        // the current text. Change detection therefore survives recreating the activity.
        if (aSavedInstanceState != null) {
            mOriginalContent = aSavedInstanceState.getString(ORIGINAL_CONTENT);
            mOriginalTitle = aSavedInstanceState.getString(ORIGINAL_TITLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // A null cursor means the row was missing or deleted. In that case only the error title
        // and message are shown.
        if (mCursor != null) {
            mCursor.moveToFirst();
            String text;
            String title;
            // After a pause, the current views are the source, so text typed before the pause is
            // kept rather than replaced by the cursor row.
            if (inPauseMode) {
                text = mText.getHtml();
                title = mTitle.getText().toString();
            } else {
                text = mCursor.getString(COLUMN_INDEX_NOTE);
                title = mCursor.getString(COLUMN_INDEX_TITLE);
            }
            
            mText.setHtml(text);
            mTitle.setText(title);

            // The originals are captured only on the first resume, so later resumes do not reset
            // the baseline that isContentChanged compares against.
            if (mOriginalContent == null) {
                mOriginalContent = text;
            }
            if (mOriginalTitle == null) {
                mOriginalTitle = title;
            }
        } else {
            setTitle(getText(R.string.error_title));
            mText.setText(getText(R.string.error_message));
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        // The originals are saved so a recreated editor still compares against what was first
        // loaded, not against unsaved edits.
        aOutState.putString(ORIGINAL_CONTENT, mOriginalContent);
        aOutState.putString(ORIGINAL_TITLE, mOriginalTitle);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Set before saving so the next onResume rebuilds the fields from the views.
        inPauseMode = true;
        
        if (mCursor != null) {

            String text = mText.getHtml();
            String title = mTitle.getText().toString();
            // Title and content lengths are added, so the total is 0 only when both are empty.
            int length = text.length() + title.length();
            // If empty, remove the note
            if (isFinishing() && (length == 0)) {
                setResult(RESULT_CANCELED);
                deleteNote();
                
            } else {
                
                ContentValues values = new ContentValues();
                // The timestamp is stored as milliseconds in text form.
                String now = String.valueOf(System.currentTimeMillis());

                // Modified date and content
                if (isContentChanged(title, text)) {
                    values.put("modifiedDate", now);
                    values.put("title", title);
                    values.put("content", text);
                }
                // View date will always be updated
                values.put("lastViewedDate", now);
                
                // Commit all changes 
                getContentResolver().update(mUri, values, null, null);
            }
        }
    }

    /**
     * Check whether title or content differ from the original ones.
     * 
     * @param aTitle current title
     * @param aText current content
     * @return true if something changed
     */
    private boolean isContentChanged(String aTitle, final String aText) {
        // The result is true unless both the title and the content equal their originals. For
        // example, the same title with edited content gives true. If an original is still null,
        // equals returns false, so the thought counts as changed.
        boolean result = true;
        if ((aTitle.equals(mOriginalTitle)) && (aText.equals(mOriginalContent))) {
            result = false;
        }
        return result;
    }

    /**
     * Menu in edit mode
     * 
     * @param aMenu the options menu
     * @return true to show the menu
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu aMenu) {
        super.onCreateOptionsMenu(aMenu);

        // Add menu
        aMenu.add(0, DELETE_ID, 0, R.string.menu_delete).setShortcut('1', 'd').setIcon(
                android.R.drawable.ic_menu_delete);
        aMenu.add(0, THOUGHT_INFO_ID, 1, R.string.menu_thought_info).setShortcut('2', 'i').setIcon(
                android.R.drawable.ic_menu_info_details);
        aMenu.add(0, SEND_PER_MAIL_ID, 2, R.string.menu_send_mail).setShortcut('3', 's').setIcon(
        android.R.drawable.ic_menu_send);

        // Generate any additional actions that can be performed on the
        // overall list. In a normal install, there are no additional
        // actions found here, but this allows other applications to extend
        // our menu with their own actions.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // addIntentOptions adds an item for each activity that handles CATEGORY_ALTERNATIVE for
        // this thought's data URI.
        aMenu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this,
                ThoughtEditor.class), null, intent, 0, null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        
            case DELETE_ID: {
                confirmDeleteDialog();
                break;
            }
            case THOUGHT_INFO_ID: {
                showThoughtInfo();
                break;
            }
            case SEND_PER_MAIL_ID: {
                sendThoughtMail();
                break;
            }
            default: {
                break;
            }
        }
        // After handling one of its own items, the method still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delete this note.
     */
    private final void deleteNote() {
        // Nulling the cursor after closing it makes onPause skip saving. It also makes the info
        // and mail actions treat the thought as gone.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
            getContentResolver().delete(mUri, null, null);
            mText.setText("");
        }
    }

    /**
     * Create a dialog to confirm the deletion of a note(s).
     */
    private void confirmDeleteDialog() {
        // Delete mode after confirmation of the user
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_delete)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Deleting before finish means the onPause that follows sees no
                                // cursor and writes nothing.
                                deleteNote();
                                finish();
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Cancelling only closes the dialog. The thought and the cursor
                                // stay unchanged.
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Show thought infos
     */
    private void showThoughtInfo() {
        // moveToFirst returning false, for example on an empty cursor, means no dialog is shown.
        if (mCursor != null && mCursor.moveToFirst()) {

            // Get dates
            String cDate = mCursor.getString(COLUMN_INDEX_C_DATE);
            String mDate = mCursor.getString(COLUMN_INDEX_M_DATE);
            String vDate = mCursor.getString(COLUMN_INDEX_V_DATE);
            // Unlike the other three dates, the sync date may be missing, so it is checked below
            // before being formatted.
            String sDate = mCursor.getString(COLUMN_INDEX_S_DATE);

            Context context = getApplicationContext();
            // Create the dialog
            Dialog dialog = new Dialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.thought_info_dialog);
            dialog.setTitle(getText(R.string.thought_info));

            // Created
            TextView cDateText = (TextView) dialog.findViewById(R.id.infoCreateText);
            String cDateStr = FormatterHelper.formatDate(context, cDate);
            String cTimeStr = FormatterHelper.formatTime(context, cDate);
            cDateText.setText(cDateStr + SPACE + cTimeStr);
            
            // Modified
            TextView mDateText = (TextView) dialog.findViewById(R.id.infoModifiedText);
            String mDateStr = FormatterHelper.formatDate(context, mDate);
            String mTimeStr = FormatterHelper.formatTime(context, mDate);
            mDateText.setText(mDateStr + SPACE + mTimeStr);
            
            // Viewed
            TextView vDateText = (TextView) dialog.findViewById(R.id.infoLastViewedText);
            String vDateStr = FormatterHelper.formatDate(context, vDate);
            String vTimeStr = FormatterHelper.formatTime(context, vDate);
            vDateText.setText(vDateStr + SPACE + vTimeStr);

            // Synced
            TextView sDateText = (TextView) dialog.findViewById(R.id.infoLastSyncedText);
            String sText = "";
            if (sDate != null && sDate.length() > 0) {
                String sDateStr = FormatterHelper.formatDate(context, sDate);
                String sTimeStr = FormatterHelper.formatTime(context, sDate);
                sText = sDateStr + SPACE + sTimeStr;
            } else {
                // With no sync date recorded, a fixed text is shown instead of a formatted date.
                sText = getText(R.string.no_sync).toString();
            }
            sDateText.setText(sText);

            dialog.show();
        }
    }
    
    private void sendThoughtMail() {
        if (mCursor != null) {
            // The current on-screen edits are sent, even if onPause has not saved them yet.
            String text = mText.getHtml();
            String title = mTitle.getText().toString();
            
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            // The stored HTML is turned into styled text for the message body, while the MIME type
            // stays text/html.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
            // The chooser lets the user pick which installed app sends the message.
            startActivity(Intent.createChooser(emailIntent, "Email:"));
        }
    }
}
