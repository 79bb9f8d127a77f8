package com.app.applocker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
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
import com.app.applocker.videolock.activity.VideoViewActivity;
import com.app.applocker.videolock.activity.fragment.VideoFragment;
import com.app.applocker.videolock.activity.fragment.VideoLockFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video vault jobs, run through the dashboard's video tile: guide, folders, hiding videos from the
 * gallery (ChooseVideos), camera, the player (VideoViewActivity) and unhide/move of a selection.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoVaultTest {

    /** MediaStore's video table: Robolectric serves no media provider. */
    public static class FakeVideoStore extends ContentProvider {
        final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            for (String p : paths) c.addRow(new Object[]{p});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Video.Media.DATA));
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return paths.remove(args[0]) ? 1 : 0;
        }
    }

    private Application app;
    private FakeVideoStore media;
    private ActivityController<DashBoardActivity> dash;
    private File gallery;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, and each test gets a new external storage dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        media = Robolectric.buildContentProvider(FakeVideoStore.class).create("media").get();
        VideoLockFragment.isPefresh = false;
        ChooseVideos.folderPath = "";
        gallery = new File(Environment.getExternalStorageDirectory(), "Movies");
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static File write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private File videos() {
        return new File(new PreferenceUtils(app).getString(R.string.pref_def_storage_path) + "/Videos");
    }

    /** Opens the video vault the way the dashboard tile does. */
    private VideoLockFragment openVault(boolean guideSeen) {
        new PreferenceUtils(app).put(R.string.pref_key_guide_video, guideSeen).apply();
        dash = Robolectric.buildActivity(DashBoardActivity.class).setup();
        dash.get().findViewById(R.id.tv_video_locker).performClick();
        idle();
        Fragment f = dash.get().getSupportFragmentManager().findFragmentById(R.id.container);
        return (VideoLockFragment) f;
    }

    /** Back from another screen: the fragment rebuilds in onStart when isPefresh is set. */
    private void comeBack() {
        dash.pause().stop().restart().start().resume();
        idle();
    }

    private View view(int id) {
        return dash.get().findViewById(id);
    }

    private GridView grid(int id) {
        idle();
        return (GridView) view(id);
    }

    private List<String> gridNames() {
        GridView grid = grid(R.id.gridview);
        List<String> names = new ArrayList<>();
        if (grid.getVisibility() != View.VISIBLE) return names;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((Image) grid.getAdapter().getItem(i)).getFilename());
        return names;
    }

    /** Puts videos in a vault folder and records them as ChooseVideos does, then shows that folder. */
    private List<File> hidden(String folder, String... names) throws IOException {
        MediaDB db = new MediaDB(app);
        db.open();
        List<File> inVault = new ArrayList<>();
        for (String name : names) {
            File f = write(new File(videos(), folder + "/" + name), 4096);
            db.insertVideo(name, f.getPath(), new File(gallery, name).getPath(), 4);
            inVault.add(f);
        }
        db.close();
        grid(R.id.gridview_folder).getChildAt(Arrays.asList(videos().list()).indexOf(folder)).performClick();
        idle();
        return inVault;
    }

    private String originalPath(String name) {
        MediaDB db = new MediaDB(app);
        db.open();
        String path = db.originalPathVideo(name);
        db.close();
        return path;
    }

    private static void positive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void guideShowsThreeStepsThenLoadsFolders() {
        openVault(false);
        ViewGroup decor = (ViewGroup) dash.get().getWindow().getDecorView();
        for (int step = 0; step < 3; step++) {
            View guide = decor.getChildAt(decor.getChildCount() - 1);
            assertTrue("guide step " + step, guide instanceof GuideView);
            guide.performClick();
            idle();
        }
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof GuideView);
        assertTrue(new PreferenceUtils(app).getBoolean(R.string.pref_key_guide_video, false));
        assertEquals(View.VISIBLE, view(R.id.gridview_folder).getVisibility());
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
        assertEquals(2, grid(R.id.gridview_folder).getAdapter().getCount());
        File kept = hidden("hidden", "kept.mp4").get(0);

        int trips = Arrays.asList(videos().list()).indexOf("Trips");
        grid(R.id.gridview_folder).getChildAt(trips).performLongClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.ll_delete).performClick();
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
        media.paths.addAll(Arrays.asList(a.getPath(), b.getPath(), c.getPath()));
        openVault(true);
        String folder = ChooseVideos.folderPath;
        assertTrue(folder, folder.endsWith("/Videos/hidden/"));

        view(R.id.fab_gallery).performClick();
        Intent intent = shadowOf(dash.get()).getNextStartedActivityForResult().intent;
        assertEquals(ChooseVideos.class.getName(), intent.getComponent().getClassName());
        ChooseVideos choose = Robolectric.buildActivity(ChooseVideos.class, intent).setup().get();
        choose.findViewById(R.id.lockImagebutton).performClick();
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
            progress |= label != null && label.getText().toString().endsWith("Encrypt videos... ");
        }
        assertTrue("progress shown", progress);

        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertEquals(3000, new File(folder + "a.mp4").length());
        assertEquals(5000, new File(folder + "b.mp4").length());
        assertEquals(Arrays.asList(c.getPath()), media.paths);
        assertEquals(a.getPath(), originalPath("a.mp4"));
        assertEquals(b.getPath(), originalPath("b.mp4"));

        comeBack();
        List<String> names = gridNames();
        assertTrue(names.toString(), names.containsAll(Arrays.asList("a.mp4", "b.mp4")) && names.size() == 2);
    }

    @Test
    public void cameraRecordsIntoShownFolder() throws IOException {
        openVault(true);
        view(R.id.fab_camera).performClick();
        Intent capture = shadowOf(dash.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".provider", out.getAuthority());
        File recorded = write(new File(ChooseVideos.folderPath, out.getLastPathSegment()), 8192);

        shadowOf(dash.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        comeBack();
        assertEquals(Arrays.asList(recorded.getName()), gridNames());
        assertEquals(recorded.getPath(), originalPath(recorded.getName()));
    }

    /** Taps a video in the grid and opens the player it starts. */
    private VideoViewActivity play(int position) {
        grid(R.id.gridview).getChildAt(position).performClick();
        Intent intent = shadowOf(dash.get()).getNextStartedActivityForResult().intent;
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        idle();
        return player;
    }

    private static View page(VideoViewActivity player) {
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment && f.getArguments().getInt("pos") == player.viewPager.getCurrentItem()) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + player.viewPager.getCurrentItem());
    }

    private static VideoView videoOf(View page) {
        return (VideoView) ((ViewGroup) page.findViewById(R.id.videoView)).getChildAt(0);
    }

    @Test
    public void playerOpensAtTappedVideoShowsInfoSharesAndMovesOnWhenDone() throws IOException {
        openVault(true);
        List<File> files = hidden("hidden", "one.mp4", "two.mp4", "three.mp4");
        List<String> names = gridNames();

        VideoViewActivity player = play(1);
        assertEquals(1, player.viewPager.getCurrentItem());
        String shown = new File(videos(), "hidden/" + names.get(1)).getPath();
        assertEquals(shown, shadowOf(videoOf(page(player))).getVideoPath());

        page(player).findViewById(R.id.info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        String original = new File(gallery, names.get(1)).getPath();
        assertTrue(((TextView) info.findViewById(R.id.tv_o_path)).getText().toString().endsWith(original));
        info.findViewById(R.id.alert_btn_ok).performClick();

        page(player).findViewById(R.id.ivshare).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(names.get(1)));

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
        assertFalse(new File(videos(), "hidden/" + names.get(0)).exists());
        assertEquals(new File(gallery, names.get(0)).getPath(), originalPath("holiday.mp4"));
        assertEquals("", originalPath(names.get(0)));

        page(player).findViewById(R.id.ivdelete).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertFalse(renamed.exists());
        assertEquals("", originalPath("holiday.mp4"));
        assertTrue(other.exists());
        assertTrue(VideoLockFragment.isPefresh);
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
        assertEquals("", originalPath(names.get(1)));
    }

    @Test
    public void selectionUnhidesToOriginalPathsAndGallery() throws IOException {
        openVault(true);
        hidden("hidden", "one.mp4", "two.mp4");
        grid(R.id.gridview).getChildAt(0).performLongClick();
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
        folders.layout(0, 0, 400, 800);
        int trips = Arrays.asList(videos().list()).indexOf("Trips");
        folders.findViewHolderForAdapterPosition(trips).itemView.performClick();
        select.findViewById(R.id.alert_btn_ok).performClick();
        idle();

        assertFalse(files.get(0).exists());
        assertTrue(new File(videos(), "Trips/one.mp4").exists());
    }
}
