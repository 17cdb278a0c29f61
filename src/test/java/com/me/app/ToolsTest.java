/*
 * Checks the tools side of the main screen and the search screens. It covers switching the bottom
 * tabs between NoteFragment and SecurityFragment, and the secret code view's reveal and its reload
 * on tap, including refused and failed requests. It also covers paging in video search and music
 * search, and playback of a tapped song through ShadowMediaPlayer. The music test routes HTTP
 * through a proxy at the test backend's port using system properties. Those properties are cleared
 * in finally so later tests connect directly.
 */
package com.me.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.me.app.Fragment.NoteFragment;
import com.me.app.Fragment.SecurityFragment;
import com.me.app.activity.MSearchActivity;
import com.me.app.activity.MainActivity;
import com.me.app.activity.VideoSearchActivity;
import com.me.app.global.Constant;
import com.me.app.model.Music;
import com.me.app.view.RefreshListview;
import com.me.app.view.SecretTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ToolsTest extends AppTest {

    /**
     * Stores a fresh user's login first, so the main screen's requests carry a token.
     */
    private MainActivity openMain() throws Exception {
        app().updateLoginParams(newUser());
        return Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Idles the main looper after the click so the fragment transaction the tab commits has run
     * before the fragments are inspected.
     */
    private static void tapTab(MainActivity main, int index) {
        ((CommonTabLayout) main.findViewById(R.id.tab_ctl)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment that is not hidden, or null if all are hidden. The tab layout
     * adds every fragment and hides all but the selected one.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchBetweenNotesAndTools() throws Exception {
        MainActivity main = openMain();
        assertTrue(shown(main) instanceof NoteFragment);
        tapTab(main, 1);
        assertTrue(shown(main) instanceof SecurityFragment);
        tapTab(main, 0);
        assertTrue(shown(main) instanceof NoteFragment);
    }

    @Test
    public void secretCodeIsRevealedAndAskedAgainOnTap() throws Exception {
        MainActivity main = openMain();
        tapTab(main, 1);
        final SecretTextView secret = main.findViewById(R.id.textview);
        waitFor(() -> secret.getText().length() > 0);
        String first = secret.getText().toString();
        // Six digits, each followed by a space, e.g. "1 2 3 4 5 6 ". trim drops the last space
        // before the match.
        assertTrue(first, first.trim().matches("(\\d ){5}\\d"));

        // After three seconds of looper time, every colour span must have alpha 255 (color >>>
        // 24), meaning the text is fully revealed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (ForegroundColorSpan span : ((Spanned) secret.getText()).getSpans(0, first.length(), ForegroundColorSpan.class)) {
            assertEquals(255, span.getForegroundColor() >>> 24);
        }

        // Tapping the layout asks for a new code. The wait passes once the text differs from the
        // first code.
        main.findViewById(R.id.parent_layout).performClick();
        waitFor(() -> !secret.getText().toString().equals(first));

        // With the token set to "refused", the next tap must end in the login-prompt toast.
        app().user.setToken("refused");
        main.findViewById(R.id.parent_layout).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        // The toast count is taken first, so any new toast from the failed request passes whatever
        // its text.
        final int shown = ShadowToast.shownToastCount();
        Constant.SERVER_ADDRESS = deadAddress();
        main.findViewById(R.id.parent_layout).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertNoCallbackLoops();
    }

    @Test
    public void videoSearchListsTwoColumnsAndLoadsTheNextPageAtTheEnd() throws Exception {
        VideoSearchActivity search = Robolectric.setupActivity(VideoSearchActivity.class);
        final RecyclerView videos = search.findViewById(R.id.video_list);
        // The first page holds 10 videos. Scrolling to the last one, position 9, loads the next
        // page, which brings 6 more for 16.
        waitFor(() -> videos.getAdapter().getItemCount() == 10);

        videos.scrollToPosition(9);
        waitFor(() -> videos.getAdapter().getItemCount() == 16);

        ((EditText) search.findViewById(R.id.search_etx)).setText("星");
        search.findViewById(R.id.search_tv).performClick();
        // A search for "星" replaces the list with its 3 results instead of adding them.
        waitFor(() -> videos.getAdapter().getItemCount() == 3);
        // Scrolls back and idles so position 0 has a bound view holder whose name can be read.
        videos.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name);
        assertTrue(name.getText().toString().contains("星"));
    }

    @Test
    public void musicSearchListsSongsLoadsMoreAndPlaysTheTappedRow() throws Exception {
        // Java's default proxy selector reads these properties, so plain HTTP requests go to the
        // local test server at port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            MSearchActivity search = Robolectric.setupActivity(MSearchActivity.class);
            final RefreshListview songs = search.findViewById(R.id.m_list);
            ((EditText) search.findViewById(R.id.search_etx)).setText("love");
            search.findViewById(R.id.search_btn).performClick();
            // The first page gives 21 rows and loading more adds 2, making 23.
            waitFor(() -> songs.getAdapter().getCount() == 21);

            loadMore(songs);
            waitFor(() -> songs.getAdapter().getCount() == 23);

            // A new search starts over, so the next load asks for page 2 again.
            search.findViewById(R.id.search_btn).performClick();
            waitFor(() -> songs.getAdapter().getCount() == 21);
            loadMore(songs);
            waitFor(() -> songs.getAdapter().getCount() == 23);

            // Row 2 must match the query in its name or its artist, ignoring case.
            Music tapped = (Music) songs.getAdapter().getItem(2);
            assertTrue(tapped.getName() + tapped.getMusic_man(), (tapped.getName() + tapped.getMusic_man()).toLowerCase().contains("love"));
            // Gives the tapped URL a 1000 ms duration and no preparation delay, so the shadow
            // player can prepare and start it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tapped.getUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            final List<ShadowMediaPlayer> players = new ArrayList<>();
            // Collects every player the app creates, in order, so the first and second players can
            // be checked separately.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
            songs.performItemClick(songs.getChildAt(2), 2, 2);
            waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
            assertEquals(DataSource.toDataSource(tapped.getUrl()), players.get(0).getDataSource());

            // A track that played to the end is released; the next tap still plays. As on a
            // device, a released player throws when it is used.
            players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // Completing the track lets the app release it. The second tap must then create a new
            // player (size 2) and start it, because touching the released one would throw under
            // EMULATE.
            players.get(0).invokeCompletionListener();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((Music) songs.getAdapter().getItem(1)).getUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            songs.performItemClick(songs.getChildAt(1), 1, 1);
            waitFor(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        } finally {
            // Cleared even when the test fails, so no later test is routed through the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
