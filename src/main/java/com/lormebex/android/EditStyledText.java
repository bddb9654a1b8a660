package com.lormebex.android;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose styled text is read and written as HTML.
 * 
 */
public class EditStyledText extends EditText {

    public EditStyledText(final Context aContext, final AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    /**
     * Show the HTML as styled text; null shows nothing.
     * 
     * @param aHtml the HTML, may be null
     */
    public void setHtml(final String aHtml) {
        setText((aHtml == null) ? "" : Html.fromHtml(aHtml));
    }

    /**
     * @return the styled text as HTML, "" for an empty text
     */
    public String getHtml() {
        return Html.toHtml(getText());
    }
}
