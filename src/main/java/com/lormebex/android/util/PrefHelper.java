package com.lormebex.android.util;

import android.content.SharedPreferences;

/**
 * Reads the preferences of xml/preferences.xml.
 * 
 */
public final class PrefHelper {

    // Key of the sorting-order preference; its values are those of the sortValues array
    private static final String SORTING_ORDER = "sortingOrder";
    private static final String BY_TITLE = "title";
    private static final String BY_MODIFIED_DATE = "modifiedDate";
    private static final String[] DATE_COLUMNS = { "createDate", "lastViewedDate", BY_MODIFIED_DATE };

    private PrefHelper() {
    }

    /**
     * The sort order of the thoughts: by title alphabetically, or by a date with the newest first.
     * 
     * @param aPreferences the default shared preferences
     * @return the ORDER BY clause; by modified date when the preference was never set
     */
    public static String getSortingOrder(final SharedPreferences aPreferences) {
        String column = aPreferences.getString(SORTING_ORDER, BY_MODIFIED_DATE);
        if (BY_TITLE.equals(column)) {
            return "title COLLATE NOCASE ASC";
        }
        for (String date : DATE_COLUMNS) {
            if (date.equals(column)) {
                return date + " DESC";
            }
        }
        return BY_MODIFIED_DATE + " DESC";
    }
}
