/*
 * Drives the note screens under Robolectric against a test backend reached through post(...). Each
 * test seeds notes with SAVE_NOTE calls, stores a login with updateLoginParams, starts an activity
 * and checks its list or its saved result against what the server returns. The tests cover list
 * paging, list refresh, deleting notes, and publishing a note with a picture taken from the album
 * or the camera. Media stands in as the "media" content provider so the picker finds one image
 * row. Media.file and Constant.SERVER_ADDRESS are static and shared. Some tests point the address
 * at deadAddress() so requests fail, and pointAtBackend brings it back.
 */
package com.me.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.me.app.activity.ImgSelectActivity;
import com.me.app.activity.IssueNoteActivity;
import com.me.app.activity.MainActivity;
import com.me.app.activity.NoteActivity;
import com.me.app.global.Constant;
import com.me.app.model.ImgSelect;
import com.me.app.model.Note;
import com.me.app.model.User;
import com.me.app.result.NoteResult;
import com.me.app.util.CommonUtils;
import com.me.app.view.RefreshListview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class NotesTest extends AppTest {

    /** The device's media store: one image row, whose file is a real JPEG. */
    public static class Media extends ContentProvider {
        /**
         * Path written into the DATA column of the single row. It is set before the provider is
         * registered and is static because Robolectric.setupContentProvider creates the Media
         * instance itself, so the test has no instance to hand it to.
         */
        static String file;

        /**
         * Returns the row only when sort is null or ends with "limit 0,20". A query for any other
         * window, for example one ending "limit 20,20", gets an empty cursor, so the picker test
         * can wait for exactly one tile.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA});
            if (sort == null || sort.endsWith("limit 0,20")) {
                cursor.addRow(new Object[]{7, 100, file});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * The provider is only ever queried. Writes and type lookups do nothing and return null or
         * 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Reads page 1 of the user's notes straight from the backend, bypassing the screens, so a test
     * can check what the server really stored. The type is sent as given; the tests use 0 and 1.
     */
    private static List<Note> notes(User user, int type) throws Exception {
        return CommonUtils.fromJson(post(Constant.FIND_NOTES, "token", user.getToken(), "num", "1",
                "type", String.valueOf(type)), NoteResult.class).getNotes();
    }

    /**
     * Saves a text-only note (img is empty) for the user. isOpen is sent as given, "0" or "1" in
     * these tests.
     */
    private static void addNote(User user, String content, String isOpen) throws Exception {
        post(Constant.SAVE_NOTE, "token", user.getToken(), "content", content, "isOpen", isOpen, "img", "");
    }

    /**
     * Position 0 of these lists is a header (later read as the refresh TextView), so notes start
     * at position 1. This gives the first note's content, or null when only the header is present.
     */
    private static String first(RefreshListview list) {
        return list.getAdapter().getCount() > 1 ? ((Note) list.getAdapter().getItem(1)).getContent() : null;
    }

    /**
     * A simulated finger drag: down at y=10, move to y=300, up at y=300 over 100 ms. That is a
     * 290-pixel pull, which the last test shows is enough to put the header into its refreshing
     * state.
     */
    private static void pullDown(RefreshListview list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 300, 0));
    }

    /**
     * A blank 40x30 bitmap. It serves as the JPEG written for the media store and as the camera's
     * "data" extra.
     */
    private static Bitmap picture() {
        return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    }

    /**
     * Twelve notes give a first load of 11 rows: the header plus 10 notes, newest first, so "note
     * 12" is at position 1 and "note 3" at 10. Loading more adds the last two, making 13 with
     * "note 1" at position 12.
     */
    @Test
    public void listsNewestFirstAndLoadsTheSecondPageAtTheBottom() throws Exception {
        User user = newUser();
        for (int i = 1; i <= 12; i++) {
            addNote(user, "note " + i, "0");
        }
        // The login is stored before MainActivity starts, so its first load is made with this
        // user's token.
        app().updateLoginParams(user);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final RefreshListview list = main.findViewById(R.id.note_list);
        // The first page arrives asynchronously, so the count is polled rather than read once.
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("note 12", ((Note) list.getAdapter().getItem(1)).getContent());

        loadMore(list);
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("note 1", ((Note) list.getAdapter().getItem(12)).getContent());

        // Switching the type away and back starts over at the first page.
        main.findViewById(R.id.note_type).performClick();
        // Waits until the first row is no longer "note 12", which shows the other type's notes
        // have replaced the list.
        waitFor(() -> !"note 12".equals(first(list)));
        main.findViewById(R.id.note_type).performClick();
        // Back on the first type, a count of 11 rather than 13 shows paging restarted at page one.
        // The following loadMore must again reach exactly 13.
        waitFor(() -> "note 12".equals(first(list)) && list.getAdapter().getCount() == 11);
        loadMore(list);
        waitFor(() -> list.getAdapter().getCount() == 13);

        // NoteActivity shows the same list id on its own screen and must load the same first page
        // by itself.
        NoteActivity standalone = Robolectric.setupActivity(NoteActivity.class);
        final RefreshListview same = standalone.findViewById(R.id.note_list);
        waitFor(() -> same.getAdapter().getCount() == 11);

        // A failed refresh is shown and ends the refresh.
        Constant.SERVER_ADDRESS = deadAddress();
        // The address is broken only after the list has loaded, so only the pull-down's request
        // fails. The header view at position 0 shows the refreshing text at once and must be
        // emptied when the failure ends the refresh.
        pullDown(same);
        final TextView header = (TextView) same.getAdapter().getView(0, null, same);
        assertEquals("正在刷新...", header.getText().toString());
        waitFor(() -> header.getText().length() == 0);
        assertEquals("请求失败!", ShadowToast.getTextOfLatestToast());
        assertNoCallbackLoops();
    }

    /**
     * A new user has no notes, so the empty view is shown. The test then checks both ways of
     * reloading, tapping the empty view and pulling down. Each must pick up a note that was saved
     * on the server after the list was drawn.
     */
    @Test
    public void emptyViewTapAndPullDownRefresh() throws Exception {
        User user = newUser();
        app().updateLoginParams(user);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final RefreshListview list = main.findViewById(R.id.note_list);
        // Runs the pending main-thread work before the empty view's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

        addNote(user, "first", "0");
        list.getEmptyView().performClick();
        waitFor(() -> "first".equals(first(list)));

        addNote(user, "second", "0");
        pullDown(list);
        waitFor(() -> "second".equals(first(list)));
    }

    @Test
    public void deleteShowsOnOwnNotesOnlyAndRemovesTheNote() throws Exception {
        User me = newUser();
        User other = newUser();
        addNote(me, "mine", "1");
        addNote(other, "theirs", "1");
        app().updateLoginParams(me);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final RefreshListview list = main.findViewById(R.id.note_list);
        // On the first type only "mine" is listed: count 2 is the header plus one note. After
        // switching, both public notes show newest first, "theirs" at 1 and "mine" at 2.
        waitFor(() -> list.getAdapter().getCount() == 2);
        main.findViewById(R.id.note_type).performClick();
        waitFor(() -> "theirs".equals(((Note) list.getAdapter().getItem(1)).getContent()));

        ListAdapter rows = list.getAdapter();
        assertEquals("mine", ((Note) rows.getItem(2)).getContent());
        // The delete button stays in the layout but is invisible on another user's note. It is
        // visible only on the logged-in user's own row.
        assertEquals(View.INVISIBLE, rows.getView(1, null, list).findViewById(R.id.delete_btn).getVisibility());
        View mine = rows.getView(2, null, list).findViewById(R.id.delete_btn);
        assertEquals(View.VISIBLE, mine.getVisibility());

        // The count is captured before the delete so the wait expects exactly one row fewer.
        final int before = rows.getCount();
        mine.performClick();
        // Confirms the dialog that the delete button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == before - 1);
        assertEquals("theirs", ((Note) list.getAdapter().getItem(1)).getContent());
        // The server no longer returns the note to its owner, so the delete reached the backend
        // and not just the list.
        assertTrue(notes(me, 0).isEmpty());

        // A second delete tapped before its row is drawn again removes the note it was shown on.
        addNote(me, "old", "0");
        addNote(me, "middle", "0");
        addNote(me, "new", "0");
        // Switching back shows the three new notes: count 4 is the header plus "new", "middle" and
        // "old".
        main.findViewById(R.id.note_type).performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Both buttons are taken from views drawn before any delete. After "new" is removed,
        // "middle" sits at position 1 and "old" at 2. Tapping the stale middle button must still
        // remove "middle", not whatever now fills its old position 2, which leaves "old" alone.
        View newRow = list.getAdapter().getView(1, null, list).findViewById(R.id.delete_btn);
        View middleRow = list.getAdapter().getView(2, null, list).findViewById(R.id.delete_btn);
        newRow.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        middleRow.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("old", ((Note) list.getAdapter().getItem(1)).getContent());
        assertEquals("old", notes(me, 0).get(0).getContent());
    }

    /**
     * Logs the user in and opens the publish screen. It waits until the picture grid has an
     * adapter, because the callers tap its tiles next.
     */
    private IssueNoteActivity openIssue(User user) throws Exception {
        app().updateLoginParams(user);
        IssueNoteActivity issue = Robolectric.setupActivity(IssueNoteActivity.class);
        final GridView grid = issue.findViewById(R.id.picture_grid_view);
        waitFor(() -> grid.getAdapter() != null);
        return issue;
    }

    /** Taps the add tile, then the menu entry. */
    private static Intent choose(IssueNoteActivity issue, int entry) throws Exception {
        // Tile 0 of the grid opens a dialog; entry is the id of the option to press there. The
        // intent that option starts for a result is returned so the test can answer it with
        // receiveResult.
        GridView grid = issue.findViewById(R.id.picture_grid_view);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return shadowOf(issue).getNextStartedActivityForResult().intent;
    }

    /**
     * Two tiles are expected: the chosen picture plus the add tile. The screen finishes only after
     * a successful save, and the newest note on the server must then carry the text and exactly
     * one image.
     */
    private static void publish(IssueNoteActivity issue, User user, String content) throws Exception {
        GridView grid = issue.findViewById(R.id.picture_grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        ((EditText) issue.findViewById(R.id.edit_input)).setText(content);
        issue.findViewById(R.id.lin_save).performClick();
        waitFor(issue::isFinishing);

        Note note = notes(user, 0).get(0);
        assertEquals(content, note.getContent());
        assertEquals(1, note.getImages().size());
    }

    /**
     * Writes a real JPEG so the picture can be decoded. Media is registered under the media
     * store's "media" authority, and read permission is granted up front so the picker's
     * permission check passes without a prompt.
     */
    @Test
    public void publishesWithAPickedPicture() throws Exception {
        File jpeg = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Media.file = jpeg.getPath();
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        User user = newUser();
        IssueNoteActivity issue = openIssue(user);
        Intent pick = choose(issue, R.id.choose_album);
        assertEquals(ImgSelectActivity.class.getName(), pick.getComponent().getClassName());

        // The picker is built from the exact intent the publish screen sent, so it receives any
        // extras that intent carries.
        ImgSelectActivity select = Robolectric.buildActivity(ImgSelectActivity.class, pick).setup().get();
        final GridView images = select.findViewById(R.id.img_display_view);
        waitFor(() -> images.getAdapter().getCount() == 1);
        // A tile not tapped yet has no order, and still goes through a parcel.
        Parcel parcel = Parcel.obtain();
        ((ImgSelect) images.getAdapter().getItem(0)).writeToParcel(parcel, 0);
        // Rewinds before reading back; otherwise createFromParcel would start reading at the end
        // of what was written.
        parcel.setDataPosition(0);
        assertNull(ImgSelect.CREATOR.createFromParcel(parcel).getOrder());
        // Tapping the tile selects it, and finish must return RESULT_OK. That result intent is
        // then delivered to the publish screen as the answer to the picker request.
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        select.findViewById(R.id.finish_btn).performClick();
        ShadowActivity picked = shadowOf(select);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        shadowOf(issue).receiveResult(pick, Activity.RESULT_OK, picked.getResultIntent());

        publish(issue, user, "with a picked picture");
    }

    @Test
    public void publishesWithATakenPhoto() throws Exception {
        User user = newUser();
        IssueNoteActivity issue = openIssue(user);
        Intent camera = choose(issue, R.id.choose_cam);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is answered the way ACTION_IMAGE_CAPTURE replies when no output URI is given,
        // with a bitmap in the "data" extra.
        shadowOf(issue).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        ((Switch) issue.findViewById(R.id.open_sw)).setChecked(true);

        // The pictures are already on their way when the save fails: it is shown, and the screen stays.
        ((EditText) issue.findViewById(R.id.edit_input)).setText("with a photo");
        issue.findViewById(R.id.lin_save).performClick();
        // The address is broken just after the save tap, so requests that start from then on fail.
        // The timeout toast must appear and the screen must not finish.
        Constant.SERVER_ADDRESS = deadAddress();
        waitFor(() -> "网络状态差，请求超时！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(issue.isFinishing());
        // Restores the backend so that the second save, made inside publish, succeeds.
        pointAtBackend();

        publish(issue, user, "with a photo");
        // The open switch was turned on, and the same note is also returned for type 1.
        assertEquals("with a photo", notes(user, 1).get(0).getContent());
    }

    /**
     * Checks the order of validation: empty text is refused first, then text without a picture.
     * Both toasts are read at once, so neither check waits on the network.
     */
    @Test
    public void publishAsksForTextThenForAPicture() throws Exception {
        IssueNoteActivity issue = openIssue(newUser());
        issue.findViewById(R.id.lin_save).performClick();
        assertEquals("说点什么吧！", ShadowToast.getTextOfLatestToast());
        ((EditText) issue.findViewById(R.id.edit_input)).setText("text only");
        issue.findViewById(R.id.lin_save).performClick();
        assertEquals("配张图片吧！", ShadowToast.getTextOfLatestToast());
    }
}
