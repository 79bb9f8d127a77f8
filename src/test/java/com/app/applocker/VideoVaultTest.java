/*
 * Drives the video vault end to end through the dashboard's video tile with real files under
 * Robolectric's external storage. The hidden helper writes 4096-byte videos into a vault folder,
 * records each one in MediaDB with an original path under "Movies", and opens that folder. Tests
 * then act through the folder grid, the selection buttons, ChooseVideos, VideoViewActivity or
 * FullScreenVideos, and check the results on disk, in FakeMediaStore and through originalPath.
 * Static state in VideoLockFragment and ChooseVideos is reset before each test, and
 * ChooseVideos.folderPath, set when a folder is shown, is the vault folder that gallery locks and
 * the camera target.
 */
package com.app.applocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.applocker.applock.object.Image;
import com.app.applocker.applock.utils.MediaDB;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.videolock.activity.ChooseVideos;
import com.app.applocker.videolock.activity.FullScreenVideos;
import com.app.applocker.videolock.activity.VideoViewActivity;
import com.app.applocker.videolock.activity.fragment.VideoFragment;
import com.app.applocker.videolock.activity.fragment.VideoLockFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video vault jobs, run through the dashboard's video tile: guide, folders, hiding videos from the
 * gallery (ChooseVideos), camera, the player (VideoViewActivity) and unhide/move of a selection.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoVaultTest extends VaultTestBase {

    private File gallery;

    public VideoVaultTest() {
        // Each idle call advances the main looper by 1100 ms.
        super(R.string.pref_key_guide_video, R.id.tv_video_locker, 1100);
    }

    @Before
    public void setUp() {
        // Both fields are static, so a value left by an earlier test would otherwise carry over
        // into the next one.
        VideoLockFragment.isRefresh = false;
        ChooseVideos.folderPath = "";
        // The original location recorded for every video that hidden puts in the vault.
        gallery = new File(Environment.getExternalStorageDirectory(), "Movies");
    }

    private File videos() {
        // The vault root is the stored pref_def_storage_path followed by "/Videos"; folder names
        // are relative to it.
        return new File(new PreferenceUtils(app).getString(R.string.pref_def_storage_path) + "/Videos");
    }

    /** Puts videos in a vault folder and records them as ChooseVideos does, then shows that folder. */
    private List<File> hidden(String folder, String... names) throws IOException {
        MediaDB db = new MediaDB(app);
        db.open();
        List<File> inVault = new ArrayList<>();
        for (String name : names) {
            File f = write(new File(videos(), folder + "/" + name), 4096);
            // The database keys each video by its file name, which is why originalPath looks
            // videos up by name alone.
            db.insertVideo(name, f.getPath(), new File(gallery, name).getPath(), 4);
            inVault.add(f);
        }
        db.close();
        // Clicks the cell whose index is the folder's position in File.list(), so this relies on
        // the folder grid listing folders in that same order. Called with no names, it only opens
        // the folder.
        grid(R.id.gridview_folder).getChildAt(Arrays.asList(videos().list()).indexOf(folder)).performClick();
        idle();
        return inVault;
    }

    /**
     * The tests expect an empty string for a name that has no record, for example after an unhide,
     * a delete or a rename away from that name.
     */
    private String originalPath(String name) {
        MediaDB db = new MediaDB(app);
        db.open();
        String path = db.originalPathVideo(name);
        db.close();
        return path;
    }

    @Test
    public void createThenDeleteOnlyTheLongPressedFolder() throws IOException {
        openVault(true);
        view(R.id.fab_folder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_folder)).setText("Trips");
        dialog.findViewById(R.id.alert_btn_ok).performClick();
        idle();
        assertTrue(new File(videos(), "Trips").isDirectory());
        // Two folders: the one shown when the vault opens, plus the new "Trips".
        assertEquals(2, grid(R.id.gridview_folder).getAdapter().getCount());
        File kept = hidden("hidden", "kept.mp4").get(0);

        int trips = Arrays.asList(videos().list()).indexOf("Trips");
        grid(R.id.gridview_folder).getChildAt(trips).performLongClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.ll_delete).performClick();
        // The long-press menu's delete opens a confirmation, and positive accepts it; kept.mp4 in
        // the other folder must survive the delete.
        positive(ShadowDialog.getLatestDialog());

        assertFalse(new File(videos(), "Trips").exists());
        assertTrue(kept.exists());
        assertEquals(1, grid(R.id.gridview_folder).getAdapter().getCount());
    }

    @Test
    public void hideTwoVideosFromGalleryIntoVault() throws IOException {
        File a = write(new File(gallery, "a.mp4"), 3000);
        File b = write(new File(gallery, "b.mp4"), 5000);
        File c = write(new File(gallery, "c.mp4"), 1000);
        // FakeMediaStore answers queries in this order, so grid cells 0 and 1 below are a.mp4 and
        // b.mp4.
        media.paths.addAll(Arrays.asList(a.getPath(), b.getPath(), c.getPath()));
        openVault(true);
        String folder = ChooseVideos.folderPath;
        // The first folder shown when the vault opens is "hidden", and its path ends with a slash,
        // so names are appended to it directly below.
        assertTrue(folder, folder.endsWith("/Videos/hidden/"));

        view(R.id.fab_gallery).performClick();
        Intent intent = shadowOf(dash.get()).getNextStartedActivityForResult().intent;
        assertEquals(ChooseVideos.class.getName(), intent.getComponent().getClassName());
        ChooseVideos choose = Robolectric.buildActivity(ChooseVideos.class, intent).setup().get();
        choose.findViewById(R.id.lockImagebutton).performClick();
        // Locking with nothing selected only shows a toast and leaves ChooseVideos open.
        assertEquals("Select at least one video", ShadowToast.getTextOfLatestToast());

        GridView grid = (GridView) choose.findViewById(R.id.gridview);
        idle();
        assertEquals(3, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        choose.findViewById(R.id.lockImagebutton).performClick();
        idle();
        boolean progress = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView label = d.findViewById(R.id.tv_loading);
            // The progress dialog may already be dismissed, so every dialog shown is scanned for
            // the loading label.
            progress |= label != null && label.getText().toString().endsWith("Encrypt videos... ");
        }
        assertTrue("progress shown", progress);

        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertEquals(3000, new File(folder + "a.mp4").length());
        assertEquals(5000, new File(folder + "b.mp4").length());
        // Locking removes the moved files from the media table and leaves the unselected c.mp4
        // listed.
        assertEquals(Arrays.asList(c.getPath()), media.paths);
        assertEquals(a.getPath(), originalPath("a.mp4"));
        assertEquals(b.getPath(), originalPath("b.mp4"));

        comeBack();
        List<String> names = gridNames();
        // The vault grid shows only the new videos after the rebuild on return, and exactly two of
        // them.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("a.mp4", "b.mp4")) && names.size() == 2);
    }

    @Test
    public void cameraRecordsIntoShownFolder() throws IOException {
        openVault(true);
        view(R.id.fab_camera).performClick();
        Intent capture = shadowOf(dash.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider; its last path segment is the file name
        // the camera would write inside the shown folder.
        assertEquals(app.getPackageName() + ".provider", out.getAuthority());
        // Robolectric starts no camera, so the recording is written here before the result is
        // delivered.
        File recorded = write(new File(ChooseVideos.folderPath, out.getLastPathSegment()), 8192);

        shadowOf(dash.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        comeBack();
        assertEquals(Arrays.asList(recorded.getName()), gridNames());
        assertEquals(recorded.getPath(), originalPath(recorded.getName()));
    }

    /** Taps a video in the grid and opens the player it starts. */
    private VideoViewActivity play(int position) {
        grid(R.id.gridview).getChildAt(position).performClick();
        // The player is started for a result, so its intent is read from the dashboard's
        // started-for-result queue and then launched by hand.
        Intent intent = shadowOf(dash.get()).getNextStartedActivityForResult().intent;
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        idle();
        return player;
    }

    private static View page(VideoViewActivity player) {
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages alive, so several VideoFragments exist; the one
            // whose "pos" argument equals the current item is the page on screen.
            if (f instanceof VideoFragment && f.getArguments().getInt("pos") == player.viewPager.getCurrentItem()) {
                return f.getView();
            }
        }
        // Reached when the current page's fragment has not been created.
        throw new AssertionError("no page " + player.viewPager.getCurrentItem());
    }

    private static VideoView videoOf(View page) {
        // The VideoView is the first child of the R.id.videoView container rather than that view
        // itself.
        return (VideoView) ((ViewGroup) page.findViewById(R.id.videoView)).getChildAt(0);
    }

    @Test
    public void playerOpensAtTappedVideoShowsInfoSharesAndMovesOnWhenDone() throws IOException {
        openVault(true);
        List<File> files = hidden("hidden", "one.mp4", "two.mp4", "three.mp4");
        List<String> names = gridNames();

        VideoViewActivity player = play(1);
        assertEquals(1, player.viewPager.getCurrentItem());
        // gridNames gives the grid order, which may differ from the order of the names passed to
        // hidden, so the expected file is found by grid position.
        String shown = new File(videos(), "hidden/" + names.get(1)).getPath();
        assertEquals(shown, shadowOf(videoOf(page(player))).getVideoPath());

        page(player).findViewById(R.id.info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        String original = new File(gallery, names.get(1)).getPath();
        assertTrue(((TextView) info.findViewById(R.id.tv_o_path)).getText().toString().endsWith(original));
        info.findViewById(R.id.alert_btn_ok).performClick();

        page(player).findViewById(R.id.ivshare).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        // Sharing goes through a chooser, and the stream URI sits inside the wrapped EXTRA_INTENT.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(names.get(1)));

        // Fires completion as if playback ended; the pager then moves from item 1 to item 2, and
        // the finished video file stays on disk.
        shadowOf(videoOf(page(player))).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(2, player.viewPager.getCurrentItem());
        assertTrue(files.get(0).exists());
    }

    @Test
    public void playerRenamesThenDeletesTheShownVideo() throws IOException {
        openVault(true);
        hidden("hidden", "one.mp4", "two.mp4");
        List<String> names = gridNames();
        File other = new File(videos(), "hidden/" + names.get(1));
        VideoViewActivity player = play(0);

        page(player).findViewById(R.id.ivrename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_file)).setText("holiday");
        rename.findViewById(R.id.alert_btn_ok).performClick();
        File renamed = new File(videos(), "hidden/holiday.mp4");
        assertTrue(renamed.exists());
        // Rename keeps the ".mp4" extension, moves the file within its folder, and moves its
        // database record to the new name.
        assertFalse(new File(videos(), "hidden/" + names.get(0)).exists());
        assertEquals(new File(gallery, names.get(0)).getPath(), originalPath("holiday.mp4"));
        assertEquals("", originalPath(names.get(0)));

        page(player).findViewById(R.id.ivdelete).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertFalse(renamed.exists());
        assertEquals("", originalPath("holiday.mp4"));
        assertTrue(other.exists());
        // isRefresh is set so that the folder rebuilds when the dashboard comes back.
        assertTrue(VideoLockFragment.isRefresh);
    }

    @Test
    public void playerUnhidesTheShownVideoToItsOriginalPath() throws IOException {
        openVault(true);
        hidden("hidden", "one.mp4", "two.mp4");
        List<String> names = gridNames();
        VideoViewActivity player = play(1);

        page(player).findViewById(R.id.unlockImagebutton).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertTrue(new File(gallery, names.get(1)).exists());
        assertFalse(new File(videos(), "hidden/" + names.get(1)).exists());
        assertTrue(new File(videos(), "hidden/" + names.get(0)).exists());
        // Unhiding moves the shown video back to its recorded gallery path, clears its record, and
        // leaves the other video in the vault.
        assertEquals("", originalPath(names.get(1)));
    }

    @Test
    public void selectionUnhidesToOriginalPathsAndGallery() throws IOException {
        openVault(true);
        hidden("hidden", "one.mp4", "two.mp4");
        grid(R.id.gridview).getChildAt(0).performLongClick();
        // The long press starts selection with cell 0, and the plain click then adds cell 1.
        grid(R.id.gridview).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, view(R.id.unlockImagebutton).getVisibility());
        view(R.id.unlockImagebutton).performClick();
        idle();

        File one = new File(gallery, "one.mp4");
        File two = new File(gallery, "two.mp4");
        assertTrue(one.exists() && two.exists());
        assertTrue(media.paths.containsAll(Arrays.asList(one.getPath(), two.getPath())));
        assertEquals("", originalPath("one.mp4"));
        assertEquals(0, new File(videos(), "hidden").list().length);
        // With both videos restored and listed in the media table again, the folder is empty and
        // the no-data layout is shown.
        assertEquals(View.VISIBLE, view(R.id.lay_nodata).getVisibility());
    }

    @Test
    public void selectionMovesToChosenFolder() throws IOException {
        openVault(true);
        new File(videos(), "Trips").mkdirs();
        List<File> files = hidden("hidden", "one.mp4");
        grid(R.id.gridview).getChildAt(0).performLongClick();
        view(R.id.moveImagebutton).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        RecyclerView folders = (RecyclerView) select.findViewById(R.id.rv_folder);
        folders.measure(0, 0);
        // Robolectric does not lay out the dialog, so the list is measured and laid out by hand;
        // without this, findViewHolderForAdapterPosition returns null.
        folders.layout(0, 0, 400, 800);
        // Assumes the dialog lists folders in File.list() order, the same order the folder grid
        // uses.
        int trips = Arrays.asList(videos().list()).indexOf("Trips");
        folders.findViewHolderForAdapterPosition(trips).itemView.performClick();
        select.findViewById(R.id.alert_btn_ok).performClick();
        idle();

        assertFalse(files.get(0).exists());
        assertTrue(new File(videos(), "Trips/one.mp4").exists());
    }

    @Test
    public void playerRenameOntoSameOrTakenNameKeepsBothVideos() throws IOException {
        openVault(true);
        List<File> files = hidden("hidden", "one.mp4", "two.mp4");
        List<String> names = gridNames();
        File shown = new File(videos(), "hidden/" + names.get(0));
        VideoViewActivity player = play(0);
        // The first pass renames the video to its own name and the second to the other video's
        // name; neither pass may overwrite or lose either file.
        for (String name : new String[]{shown.getName().replace(".mp4", ""), names.get(1).replace(".mp4", "")}) {
            page(player).findViewById(R.id.ivrename).performClick();
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.et_file)).setText(name);
            rename.findViewById(R.id.alert_btn_ok).performClick();
            assertEquals(4096, shown.length());
            assertTrue(files.get(0).exists() && files.get(1).exists());
        }
    }

    @Test
    public void playerSharesAndUnhidesTheRenamedVideo() throws IOException {
        openVault(true);
        hidden("hidden", "one.mp4", "two.mp4");
        VideoViewActivity player = play(0);
        page(player).findViewById(R.id.ivrename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_file)).setText("holiday ");
        rename.findViewById(R.id.alert_btn_ok).performClick();

        page(player).findViewById(R.id.ivshare).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath(), stream.getPath().endsWith("/hidden/holiday.mp4"));

        page(player).findViewById(R.id.unlockImagebutton).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertTrue(new File(gallery, "holiday.mp4").exists());
        assertEquals("", originalPath("holiday.mp4"));
    }

    /** Opens FullScreenVideos on the given vault files, as its extras ask. */
    private FullScreenVideos fullScreen(int position, List<File> files) {
        ArrayList<Image> images = new ArrayList<>();
        // The extras carry the file list as Image objects plus the start index, as
        // FullScreenVideos reads them.
        for (File f : files) images.add(new Image(f.getName(), f.getPath(), f.length(), "0", ""));
        Intent intent = new Intent(app, FullScreenVideos.class).putExtra("MediaObjects", images).putExtra("Position", position);
        FullScreenVideos player = Robolectric.buildActivity(FullScreenVideos.class, intent).setup().get();
        idle();
        return player;
    }

    private static View fullScreenPage(FullScreenVideos player, String name) {
        ViewGroup pager = player.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are found by the file name they show rather than by child index.
            if (((TextView) pager.getChildAt(i).findViewById(R.id.tv_filename)).getText().toString().equals(name)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + name);
    }

    @Test
    public void fullScreenPlaysOnlyTheShownPage() throws IOException {
        openVault(true);
        List<File> files = hidden("hidden", "one.mp4", "two.mp4", "three.mp4");
        FullScreenVideos player = fullScreen(1, files);
        ViewPager pager = player.findViewById(R.id.pager);
        // All three pages are live as pager children, so each can be checked for playing.
        assertEquals(3, pager.getChildCount());
        for (int shown = 1; shown < 3; shown++) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                boolean current = ((TextView) page.findViewById(R.id.tv_filename)).getText().toString().equals(files.get(shown).getName());
                assertEquals(current, ((VideoView) page.findViewById(R.id.fullScreenVideo)).isPlaying());
            }
            // The loop moves from page 1 to page 2; in each round only the page named after
            // files.get(shown) may be playing.
            pager.setCurrentItem(shown + 1, false);
            idle();
        }
    }

    @Test
    public void fullScreenDeletesTheRenamedVideo() throws IOException {
        openVault(true);
        List<File> files = hidden("hidden", "one.mp4", "two.mp4");
        FullScreenVideos player = fullScreen(0, files);
        for (String name : new String[]{"two", "holiday"}) {
            fullScreenPage(player, "one.mp4").findViewById(R.id.ivrename).performClick();
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.et_file)).setText(name);
            rename.findViewById(R.id.alert_btn_ok).performClick();
            idle();
            // Renaming to "two" clashes with two.mp4 and is refused, so one.mp4 stays; "holiday"
            // then succeeds and one.mp4 is gone.
            assertEquals(name.equals("two"), files.get(0).exists());
            assertTrue(files.get(1).exists());
        }
        File renamed = new File(videos(), "hidden/holiday.mp4");
        assertTrue(renamed.exists());
        // The record follows the rename, so the later delete removes holiday.mp4 and its record
        // while two.mp4 stays.
        assertEquals(new File(gallery, "one.mp4").getPath(), originalPath("holiday.mp4"));

        fullScreenPage(player, "holiday.mp4").findViewById(R.id.ivdelete).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertFalse(renamed.exists());
        assertTrue(files.get(1).exists());
    }

    @Test
    public void unhideKeepsTheVideoWhenTheCopyFails() throws IOException {
        openVault(true);
        List<File> files = hidden("hidden", "one.mp4", "two.mp4");
        // A folder of the video's name at its original place: the move and the copy both fail.
        new File(gallery, "one.mp4").mkdirs();
        new File(gallery, "two.mp4").mkdirs();
        FullScreenVideos full = fullScreen(0, files);
        fullScreenPage(full, "one.mp4").findViewById(R.id.unlockImagebutton).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertTrue(files.get(0).exists());
        // The video stays in the vault and its record keeps the original path, so a later unhide
        // can retry.
        assertEquals(new File(gallery, "one.mp4").getPath(), originalPath("one.mp4"));

        List<String> names = gridNames();
        // The same failure is checked through the player, opened at two.mp4's grid position.
        VideoViewActivity player = play(names.indexOf("two.mp4"));
        page(player).findViewById(R.id.unlockImagebutton).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertTrue(files.get(1).exists());
        assertEquals(new File(gallery, "two.mp4").getPath(), originalPath("two.mp4"));
    }

    @Test
    public void lockKeepsGalleryVideoThatCouldNotBeCopied() throws IOException {
        File a = write(new File(gallery, "a.mp4"), 3000);
        media.paths.add(a.getPath());
        openVault(true);
        // The shown vault folder is gone: the video can be neither renamed nor copied into it.
        new File(ChooseVideos.folderPath).delete();
        // Built without an intent; it lists what FakeMediaStore holds, here only a.mp4.
        ChooseVideos choose = Robolectric.buildActivity(ChooseVideos.class).setup().get();
        idle();
        ((GridView) choose.findViewById(R.id.gridview)).getChildAt(0).performClick();
        choose.findViewById(R.id.lockImagebutton).performClick();
        idle();
        assertEquals(3000, a.length());
        // The gallery file keeps its full size, and no record is written for it.
        assertEquals("", originalPath("a.mp4"));
    }

    @Test
    public void cameraResultAfterTheDashboardWasRecreated() throws IOException {
        openVault(true);
        view(R.id.fab_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(dash.get()).getNextStartedActivityForResult();
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File recorded = write(new File(ChooseVideos.folderPath, out.getLastPathSegment()), 8192);
        // Recreating the dashboard between the camera launch and its result checks that the record
        // is still made, using the original request code.
        dash.recreate();
        idle();
        shadowOf(dash.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(recorded.getPath(), originalPath(recorded.getName()));
    }

    @Test
    public void releaseRightAfterLongPressKeepsSelection() throws IOException {
        openVault(true);
        hidden("hidden", "one.mp4", "two.mp4");
        GridView grid = grid(R.id.gridview);
        View cell = grid.getChildAt(0);
        float x = cell.getLeft() + 10, y = cell.getTop() + 10;
        // Raw touch events at a point inside cell 0 go through the grid's own long-press handling
        // instead of performLongClick.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts as the long press fires, before the next frame lays the grid out.
        while (view(R.id.unlockImagebutton).getVisibility() != View.VISIBLE) shadowOf(Looper.getMainLooper()).runOneTask();
        // The up event comes 600 ms after the down at the same point, and afterward exactly one
        // item must remain checked.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(View.VISIBLE, view(R.id.unlockImagebutton).getVisibility());
        assertEquals(1, ((VideoLockFragment.VideoAdapter) grid.getAdapter()).getCheckedItems().size());
    }

    @Test
    public void moveOntoItsOwnFolderKeepsTheVideo() throws IOException {
        openVault(true);
        File one = hidden("hidden", "one.mp4").get(0);
        grid(R.id.gridview).getChildAt(0).performLongClick();
        view(R.id.moveImagebutton).performClick();
        // Confirms the move dialog without tapping a folder, which here targets the video's own
        // folder; the file must keep its 4096 bytes.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_ok).performClick();
        idle();
        assertEquals(4096, one.length());
    }

    @Test
    public void unhideOfFoundVideoLeavesTheVault() throws IOException {
        openVault(true);
        // These files are written into the vault without database records, and hidden("hidden")
        // then only opens the folder.
        File found = write(new File(videos(), "hidden/found.mp4"), 4096);
        File again = write(new File(videos(), "hidden/again.mp4"), 4096);
        hidden("hidden");
        // Once the folder is shown, a video found without a record has its own vault path as its
        // original path.
        assertEquals(found.getPath(), originalPath("found.mp4"));
        // from the player
        page(play(gridNames().indexOf("again.mp4"))).findViewById(R.id.unlockImagebutton).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertFalse(again.exists());
        // An unhide from the player lands at the root of external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "again.mp4").exists());
        // from the selection
        comeBack();
        // After the rebuild, found.mp4 is the only cell left, so it sits at index 0.
        grid(R.id.gridview).getChildAt(0).performLongClick();
        view(R.id.unlockImagebutton).performClick();
        idle();
        assertFalse(found.exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "found.mp4").exists());
    }

    @Test
    public void unhideKeepsVideoThatCouldNotBeCopiedBack() throws IOException {
        openVault(true);
        File one = hidden("hidden", "one.mp4").get(0);
        // A file now stands where the video's original folder was, so it cannot go back there.
        write(gallery, 10);
        grid(R.id.gridview).getChildAt(0).performLongClick();
        view(R.id.unlockImagebutton).performClick();
        idle();
        assertEquals(4096, one.length());
        // The vault copy keeps its full size, and its record still points to the original path.
        assertEquals(new File(gallery, "one.mp4").getPath(), originalPath("one.mp4"));
    }
}
