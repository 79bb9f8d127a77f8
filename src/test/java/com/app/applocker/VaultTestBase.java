/*
 * Runs the video vault tests on Robolectric against a shared fixture that subclasses configure
 * through the constructor with a guide preference key, a dashboard tile id and an idle length.
 * Before each test, setUpVault clears FileProvider's root cache, grants storage and camera
 * permissions, makes AsyncTasks run inline, and registers FakeMediaStore under the "media"
 * authority. The helpers are used in order: openVault writes the guide flag, builds the dashboard
 * and clicks the tile, then idle advances the paused main looper so posted work lands. After that,
 * view, grid, gridNames and positive read and drive the resulting screens.
 */
package com.app.applocker;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.app.applocker.applock.object.Image;
import com.app.applocker.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the photo and video vault tests share: a stand-in MediaStore, the vault opened from its
 * dashboard tile, and the guide shown on the first visit.
 */
public abstract class VaultTestBase {

    /** MediaStore's images and video tables as _data paths: Robolectric serves no media provider. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Rows in insertion order; tests add gallery files here directly and assert on what
         * remains after the app deletes or inserts.
         */
        final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the URI, projection, selection and sort, so the images and video tables
            // return the same rows, each with only the _data column.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            for (String p : paths) c.addRow(new Object[]{p});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The returned id is the list size after the add; for example, the third insert
            // returns the given URI with "/3" appended.
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Matches on the first selection argument only and ignores the selection text, so a
            // caller must pass the file path there; this returns 1 if a row was removed, otherwise
            // 0.
            return paths.remove(args[0]) ? 1 : 0;
        }
    }

    /**
     * A string resource id used as the preference key that records whether the guide was seen.
     */
    private final int guideKey;
    /**
     * The view id of the dashboard tile that openVault clicks.
     */
    private final int tile;
    private final long idleMillis;
    Application app;
    FakeMediaStore media;
    ActivityController<DashBoardActivity> dash;

    VaultTestBase(int guideKey, int tile, long idleMillis) {
        this.guideKey = guideKey;
        this.tile = tile;
        this.idleMillis = idleMillis;
    }

    @Before
    public void setUpVault() throws Exception {
        // FileProvider caches its roots statically, and each test gets a new external storage dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Runs every AsyncTask body synchronously on the calling thread, so file work has finished
        // when the click that started it returns; tearDownVault undoes this.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // "media" is the MediaStore authority, so the app's resolver calls on MediaStore URIs
        // reach this provider.
        media = Robolectric.buildContentProvider(FakeMediaStore.class).create("media").get();
    }

    @After
    public void tearDownVault() {
        ShadowPausedAsyncTask.reset();
    }

    void idle() {
        // Runs the main looper's tasks that fall due within idleMillis, including delayed ones;
        // VideoVaultTest passes 1100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMillis));
    }

    /**
     * Creates missing parent directories and fills the file with zero bytes, so tests can check by
     * length that a move or copy kept the content.
     */
    static File write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Opens the vault the way its dashboard tile does. */
    void openVault(boolean guideSeen) {
        // Written before the dashboard is built, so the flag is already in place when the tile
        // opens the vault.
        new PreferenceUtils(app).put(guideKey, guideSeen).apply();
        dash = Robolectric.buildActivity(DashBoardActivity.class).setup();
        dash.get().findViewById(tile).performClick();
        idle();
    }

    /** Back from another screen: the fragment rebuilds in onStart when isRefresh is set. */
    void comeBack() {
        // The full pause-to-resume cycle is what returning from another activity looks like; the
        // idle lets the work that the rebuild posted finish.
        dash.pause().stop().restart().start().resume();
        idle();
    }

    View view(int id) {
        return dash.get().findViewById(id);
    }

    GridView grid(int id) {
        // Idles first so that adapters filled by posted work are in place before the grid is read.
        idle();
        return (GridView) view(id);
    }

    List<String> gridNames() {
        GridView grid = (GridView) view(R.id.gridview);
        List<String> names = new ArrayList<>();
        // An empty list stands for an empty or not-yet-loaded folder.
        if (grid.getVisibility() != View.VISIBLE || grid.getAdapter() == null) return names;
        // Expects every adapter item to be an Image.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((Image) grid.getAdapter().getItem(i)).getFilename());
        return names;
    }

    void positive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void guideShowsThreeStepsThenLoadsFolders() {
        openVault(false);
        ViewGroup decor = (ViewGroup) dash.get().getWindow().getDecorView();
        for (int step = 0; step < 3; step++) {
            // Each guide step is added as the decor view's last child; a click dismisses it, and
            // after the idle the next step takes its place.
            View guide = decor.getChildAt(decor.getChildCount() - 1);
            assertTrue("guide step " + step, guide instanceof GuideView);
            guide.performClick();
            idle();
        }
        // After three clicks, no guide remains, the seen-flag is stored, and the folder grid is
        // shown.
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof GuideView);
        assertTrue(new PreferenceUtils(app).getBoolean(guideKey, false));
        assertEquals(View.VISIBLE, view(R.id.gridview_folder).getVisibility());
    }
}
