/*
 * Starts the About activity under Robolectric and checks its one screen: the title, that the
 * content names the app version and the current calendar year, that each of five link views
 * follows links through LinkMovementMethod and holds exactly one URL, and that the icon has a
 * drawable.
 */
package com.lormebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsTitleVersionYearLinksAndIcon() {
        // setup runs the activity up to resumed, so its views are laid out before they are read.
        Activity about = Robolectric.buildActivity(About.class).setup().get();

        assertEquals(about.getText(R.string.aboutTitle),
                ((TextView) about.findViewById(R.id.aboutTitle)).getText());
        String content = ((TextView) about.findViewById(R.id.aboutContent)).getText().toString();
        assertTrue(content, content.contains(about.getString(R.string.app_version)));
        // The year comes from the test's own clock, so the content must name the year at run time.
        assertTrue(content, content.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        for (int id : new int[] { R.id.aboutHomepageLink, R.id.aboutBugLink, R.id.aboutLicenseLink,
                R.id.aboutFacebookLink, R.id.aboutTwitterLink }) {
            TextView link = (TextView) about.findViewById(id);
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            // Exactly one URL span per view, so each link text points to a single address.
            assertEquals(1, link.getUrls().length);
        }
        assertNotNull(((ImageView) about.findViewById(R.id.aboutIcon)).getDrawable());
    }
}
