/*
 * Builds a static information screen once in onCreate. It inflates the about layout, fills the
 * title and a text made from the app version and the current year, and turns five text views into
 * tappable web links. Nothing is kept after the screen is built.
 */
package com.lormebex.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.util.Calendar;

/**
 * About screen of the application.
 * 
 */
public class About extends Activity {

    @Override
    protected void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        setContentView(R.layout.about);
        TextView title = (TextView) findViewById(R.id.aboutTitle);
        title.setText(this.getText(R.string.aboutTitle));

        TextView content = (TextView) findViewById(R.id.aboutContent);
        // The year is read from the device clock on each creation. The formatted string gets the
        // version text as its first argument and this year as its second.
        Calendar cal = Calendar.getInstance();
        int curYear = cal.get(Calendar.YEAR);

        String contentStr = this.getString(R.string.aboutContent, getText(R.string.app_version).toString(), String.valueOf(curYear));
        content.setText(contentStr);

        // Create links to the homepage, bug report entry, and license
        TextView homepage = (TextView) findViewById(R.id.aboutHomepageLink);
        homepage
                .setText(Html.fromHtml("<a href=\"http://www.notes-app.example\">Example Notes</a> "));
        // Html.fromHtml only creates a link span. Without LinkMovementMethod the anchor would
        // still show, but tapping it would do nothing. Every link below repeats this two-step
        // pattern.
        homepage.setMovementMethod(LinkMovementMethod.getInstance());

        TextView bug = (TextView) findViewById(R.id.aboutBugLink);
        bug
                .setText(Html
                        .fromHtml("<a href=\"http://www.notes-blog.example/blog/report-a-bug/\">Report a bug</a> "));
        bug.setMovementMethod(LinkMovementMethod.getInstance());

        TextView license = (TextView) findViewById(R.id.aboutLicenseLink);
        license.setText(Html
                .fromHtml("<a href=\"http://www.notes-blog.example/blog/license/\">License</a> "));
        license.setMovementMethod(LinkMovementMethod.getInstance());

        // Fb
        TextView facebook = (TextView) findViewById(R.id.aboutFacebookLink);
        facebook.setText(Html
                .fromHtml("<a href=\"http://www.facebook.com/example.page\">Facebook Fan Page</a> "));
        facebook.setMovementMethod(LinkMovementMethod.getInstance());

        TextView twitter = (TextView) findViewById(R.id.aboutTwitterLink);
        twitter.setText(Html
                .fromHtml("<a href=\"http://twitter.com/examplePage\">Twitter Page</a> "));
        twitter.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
