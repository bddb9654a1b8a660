package com.lormebex.android.provider;

import android.net.Uri;

/**
 * Definition of the thoughts content provider: its authority, URIs and MIME types.
 * 
 */
public final class Definition {

    public static final String AUTHORITY = "com.lormebex.android.provider.Definition";

    private Definition() {
    }

    /**
     * The thoughts table.
     */
    public static final class Thought {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/thoughts");

        // MIME types of the list of thoughts and of a single thought
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lormebex.thought";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lormebex.thought";

        private Thought() {
        }
    }
}
