/*
 * Starts the launch screen OneActivity and checks where it sends the user. With no saved login it
 * goes to LoginActivity. After updateLoginParams has stored a new user it goes to MainActivity,
 * which must show two tabs and the note list. The next screen is read from Robolectric's record of
 * started intents, and MainActivity is then built from that same intent.
 */
package com.me.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.me.app.activity.LoginActivity;
import com.me.app.activity.MainActivity;
import com.me.app.activity.OneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppTest {

    /**
     * The next start is not assumed to happen during setup, so it is polled. The one-element array
     * lets the lambda keep the intent it found.
     */
    private Intent startAndWait() throws Exception {
        OneActivity one = Robolectric.setupActivity(OneActivity.class);
        final ShadowActivity shadow = shadowOf(one);
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void withoutLoginOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), startAndWait().getComponent().getClassName());
    }

    @Test
    public void withSavedLoginOpensMainWithBothTabs() throws Exception {
        app().updateLoginParams(newUser());
        Intent next = startAndWait();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        CommonTabLayout tabs = main.findViewById(R.id.tab_ctl);
        // Two children means two tabs, because CommonTabLayout adds one TextView per tab directly
        // to itself.
        assertEquals(2, tabs.getChildCount());
        assertEquals("记录", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("工具", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertNotNull(main.findViewById(R.id.note_list));
    }
}
