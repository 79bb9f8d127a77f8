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
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.applocker.applock.fragment.PhotoLockFragment;
import com.app.applocker.applock.object.Image;
import com.app.applocker.applock.photovault.ChoosePhotos;
import com.app.applocker.applock.photovault.FullScreenImageSliderShow;
import com.app.applocker.applock.utils.MediaDB;
import com.app.applocker.utils.PreferenceUtils;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photo vault jobs, run through the dashboard's image tile: guide, folders, hiding from the
 * gallery (ChoosePhotos), camera, full screen, unhide with the rating dialog, move, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoVaultTest {

    /** MediaStore's images table: Robolectric serves no media provider. */
    public static class FakeMediaStore extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                c.addRow(values);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (args[0].equals(rows.get(i).getAsString(MediaStore.Images.Media.DATA))) rows.remove(i);
            }
            return before - rows.size();
        }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        List<String> paths() {
            List<String> out = new ArrayList<>();
            for (ContentValues row : rows) out.add(row.getAsString(MediaStore.Images.Media.DATA));
            return out;
        }
    }

    private Application app;
    private FakeMediaStore media;
    private ActivityController<DashBoardActivity> dash;
    private File gallery;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        media = Robolectric.buildContentProvider(FakeMediaStore.class).create("media").get();
        PhotoLockFragment.isPefresh = false;
        ChoosePhotos.folderPath = "";
        gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        gallery.mkdirs();
        // FileProvider keeps its roots per authority; each test has its own external storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static File write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private File images() {
        return new File(new PreferenceUtils(app).getString(R.string.pref_def_storage_path) + "/Images");
    }

    /** Opens the photo vault the way the dashboard tile does. */
    private PhotoLockFragment openVault(boolean guideSeen) {
        new PreferenceUtils(app).put(R.string.pref_key_guide_image, guideSeen).apply();
        dash = Robolectric.buildActivity(DashBoardActivity.class).setup();
        dash.get().findViewById(R.id.tv_image_locker).performClick();
        idle();
        Fragment f = dash.get().getSupportFragmentManager().findFragmentById(R.id.container);
        return (PhotoLockFragment) f;
    }

    /** Back from another screen: the fragment rebuilds in onStart when isPefresh is set. */
    private void comeBack() {
        dash.pause().stop().restart().start().resume();
        idle();
    }

    private View view(int id) {
        return dash.get().findViewById(id);
    }

    private List<String> gridNames() {
        GridView grid = (GridView) view(R.id.gridview);
        List<String> names = new ArrayList<>();
        if (grid.getVisibility() != View.VISIBLE || grid.getAdapter() == null) return names;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((Image) grid.getAdapter().getItem(i)).getFilename());
        return names;
    }

    private View gridChild(int id, int position) {
        idle();
        return ((GridView) view(id)).getChildAt(position);
    }

    /** Puts files in a vault folder and records them as ChoosePhotos does. */
    private void hidden(String folder, File... originals) throws IOException {
        MediaDB db = new MediaDB(app);
        db.open();
        for (File original : originals) {
            File inVault = write(new File(images(), folder + "/" + original.getName()), 2048);
            db.insertImage(original.getName(), inVault.getPath(), original.getPath(), 2);
        }
        db.close();
    }

    private String originalPath(String name) {
        MediaDB db = new MediaDB(app);
        db.open();
        String path = db.originalPath(name);
        db.close();
        return path;
    }

    private void clickDialogButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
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
        assertTrue(new PreferenceUtils(app).getBoolean(R.string.pref_key_guide_image, false));
        assertEquals(View.VISIBLE, view(R.id.gridview_folder).getVisibility());
    }

    @Test
    public void createFolderRefusesBlankName() {
        openVault(true);
        view(R.id.fab_folder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_folder)).setText("   ");
        dialog.findViewById(R.id.alert_btn_ok).performClick();
        assertEquals("Enter Folder Name", ShadowToast.getTextOfLatestToast());
        assertEquals(1, images().list().length);

        ((EditText) dialog.findViewById(R.id.et_folder)).setText("Trips");
        dialog.findViewById(R.id.alert_btn_ok).performClick();
        idle();
        assertTrue(new File(images(), "Trips").isDirectory());
        assertEquals(2, ((GridView) view(R.id.gridview_folder)).getAdapter().getCount());
    }

    @Test
    public void hideTwoImagesFromGalleryIntoVault() throws IOException {
        File a = write(new File(gallery, "a.jpg"), 3000);
        File b = write(new File(gallery, "b.jpg"), 5000);
        File c = write(new File(gallery, "c.jpg"), 1000);
        for (File f : Arrays.asList(a, b, c)) media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values(f));
        openVault(true);
        String folder = ChoosePhotos.folderPath;
        assertTrue(folder, folder.endsWith("/Images/hidden/"));

        view(R.id.fab_gallery).performClick();
        Intent intent = shadowOf(dash.get()).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePhotos.class.getName(), intent.getComponent().getClassName());
        ChoosePhotos choose = Robolectric.buildActivity(ChoosePhotos.class, intent).setup().get();
        idle();
        // An empty selection moves nothing.
        choose.findViewById(R.id.lockImagebutton).performClick();
        assertEquals("Select at least one photo", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());

        GridView grid = (GridView) choose.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        choose.findViewById(R.id.lockImagebutton).performClick();
        idle();

        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(new File(folder + "a.jpg").exists());
        assertTrue(new File(folder + "b.jpg").exists());
        assertEquals(Arrays.asList(c.getPath()), media.paths());
        assertEquals(a.getPath(), originalPath("a.jpg"));
        assertEquals(b.getPath(), originalPath("b.jpg"));

        comeBack();
        List<String> names = gridNames();
        assertTrue(names.toString(), names.containsAll(Arrays.asList("a.jpg", "b.jpg")) && names.size() == 2);
    }

    private static ContentValues values(File f) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        return v;
    }

    @Test
    public void unhideRestoresOriginalPathsAndAsksForRating() throws IOException {
        File a = new File(gallery, "a.jpg");
        File b = new File(gallery, "b.jpg");
        openVault(true);
        hidden("hidden", a, b);
        comeBackAfterFolderTap();

        gridChild(R.id.gridview, 0).performLongClick();
        gridChild(R.id.gridview, 1).performClick();
        assertEquals(View.VISIBLE, view(R.id.unlockImagebutton).getVisibility());
        view(R.id.unlockImagebutton).performClick();
        idle();

        assertTrue(a.exists());
        assertTrue(b.exists());
        assertEquals(0, new File(images(), "hidden").list().length);
        assertTrue(media.paths().containsAll(Arrays.asList(a.getPath(), b.getPath())));
        assertEquals("", originalPath("a.jpg"));
        assertEquals("", originalPath("b.jpg"));
        assertEquals(View.VISIBLE, view(R.id.lay_nodata).getVisibility());
        boolean rating = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) rating |= d.findViewById(R.id.ratingBar) != null;
        assertTrue("rating dialog shown", rating);
    }

    /** Reloads the first folder after files were put there. */
    private void comeBackAfterFolderTap() {
        gridChild(R.id.gridview_folder, 0).performClick();
        idle();
    }

    /** Hides one file, selects it and taps unhide; returns the rating dialog shown, if any. */
    private AlertDialog unhideOne(String name) throws IOException {
        hidden("hidden", new File(gallery, name));
        comeBackAfterFolderTap();
        int shown = ShadowDialog.getShownDialogs().size();
        gridChild(R.id.gridview, 0).performLongClick();
        view(R.id.unlockImagebutton).performClick();
        idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog d : dialogs.subList(shown, dialogs.size())) {
            if (d.findViewById(R.id.ratingBar) != null) return (AlertDialog) d;
        }
        return null;
    }

    private Intent rate(AlertDialog rate, int stars) {
        shadowOf(dash.get()).clearNextStartedActivities();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(stars);
        clickDialogButton(rate, DialogInterface.BUTTON_POSITIVE);
        return shadowOf(dash.get()).getNextStartedActivity();
    }

    @Test
    public void ratingUpToBoundStaysInAppAndIsAskedOnce() throws IOException {
        openVault(true);
        // 2 stars is within the upper bound: the fragment's negative listener, no store page.
        assertNull(rate(unhideOne("a.jpg"), 2));
        assertNull(unhideOne("b.jpg"));
    }

    @Test
    public void ratingAboveBoundOpensStorePage() throws IOException {
        openVault(true);
        assertEquals("market://details?id=com.app.applocker", rate(unhideOne("a.jpg"), 5).getDataString());
    }

    @Test
    public void moveToSecondFolder() throws IOException {
        openVault(true);
        new File(images(), "Trips").mkdirs();
        hidden("hidden", new File(gallery, "a.jpg"), new File(gallery, "b.jpg"));
        PhotoLockFragment.isPefresh = true;
        comeBack();
        GridView folderGrid = (GridView) view(R.id.gridview_folder);
        assertEquals(2, folderGrid.getAdapter().getCount());
        String[] folders = {(String) folderGrid.getAdapter().getItem(0), (String) folderGrid.getAdapter().getItem(1)};
        // Open the "hidden" folder, select a.jpg, move to the other folder (picked in the list).
        gridChild(R.id.gridview_folder, Arrays.asList(folders).indexOf("hidden")).performClick();
        idle();
        int posA = gridNames().indexOf("a.jpg");
        gridChild(R.id.gridview, posA).performLongClick();
        view(R.id.moveImagebutton).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        RecyclerView rv = (RecyclerView) pick.findViewById(R.id.rv_folder);
        rv.measure(0, 0);
        rv.layout(0, 0, 600, 600);
        rv.findViewHolderForAdapterPosition(Arrays.asList(folders).indexOf("Trips")).itemView.performClick();
        pick.findViewById(R.id.alert_btn_ok).performClick();
        idle();
        assertTrue(new File(images(), "Trips/a.jpg").exists());
        assertFalse(new File(images(), "hidden/a.jpg").exists());
    }

    @Test
    public void fullScreenOpensOnTappedPhoto() throws IOException {
        openVault(true);
        hidden("hidden", new File(gallery, "a.jpg"), new File(gallery, "b.jpg"));
        comeBackAfterFolderTap();
        gridChild(R.id.gridview, 1).performClick();
        Intent intent = shadowOf(dash.get()).getNextStartedActivityForResult().intent;
        assertEquals(FullScreenImageSliderShow.class.getName(), intent.getComponent().getClassName());
        FullScreenImageSliderShow full = Robolectric.buildActivity(FullScreenImageSliderShow.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) full.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(gridNames().get(1), ((ArrayList<Image>) intent.getSerializableExtra("MediaObjects")).get(1).getFilename());
        full.findViewById(R.id.iv_slideshow_stop).performClick();
        full.finish();
    }

    @Test
    public void cameraPhotoIsRecordedWithItsVaultPath() throws IOException {
        openVault(true);
        view(R.id.fab_camera).performClick();
        Intent camera = shadowOf(dash.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = write(new File(ChoosePhotos.folderPath, out.getLastPathSegment()), 4096);
        shadowOf(dash.get()).receiveResult(camera, Activity.RESULT_OK, null);
        comeBack();
        assertEquals(shot.getPath(), originalPath(shot.getName()));
        assertEquals(Arrays.asList(shot.getName()), gridNames());
    }

    @Test
    public void folderMenuDeletesOnlyThatFolder() throws IOException {
        openVault(true);
        new File(images(), "Trips").mkdirs();
        hidden("Trips", new File(gallery, "t.jpg"));
        PhotoLockFragment.isPefresh = true;
        comeBack();
        GridView folders = (GridView) view(R.id.gridview_folder);
        int trips = folders.getAdapter().getItem(0).equals("Trips") ? 0 : 1;
        gridChild(R.id.gridview_folder, trips).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("Folder (Trips)", ((TextView) menu.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Images: 1", ((TextView) menu.findViewById(R.id.tv_count)).getText().toString());
        menu.findViewById(R.id.ll_delete).performClick();
        clickDialogButton((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(images(), "Trips").exists());
        assertTrue(new File(images(), "hidden").isDirectory());
    }
}
