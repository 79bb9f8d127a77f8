/*
 * Photo-vault tests that open the dashboard's image tile through VaultTestBase and then drive
 * PhotoLockFragment, ChoosePhotos, the camera flow and the full-screen slider. The files are real:
 * originals sit under DCIM/Camera on the emulated storage, hidden copies under the Images folder
 * of the stored vault path, and MediaDB holds a row per hidden file with its name, vault path and
 * original path, read back through originalPath. setUp resets the static
 * PhotoLockFragment.isRefresh and ChoosePhotos.folderPath so values from an earlier test cannot
 * leak in. Checks compare files on disk, the DB rows, the path list kept in media.paths and the
 * names shown in the grid.
 */
package com.app.applocker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
public class PhotoVaultTest extends VaultTestBase {

    /**
     * The gallery folder that originals are hidden from and restored to; created before each test.
     */
    private File gallery;

    public PhotoVaultTest() {
        super(R.string.pref_key_guide_image, R.id.tv_image_locker, 100);
    }

    @Before
    public void setUp() {
        PhotoLockFragment.isRefresh = false;
        ChoosePhotos.folderPath = "";
        gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        gallery.mkdirs();
    }

    /**
     * Read from the preference on every call, so it follows whatever vault path the opened
     * dashboard stored.
     */
    private File images() {
        return new File(new PreferenceUtils(app).getString(R.string.pref_def_storage_path) + "/Images");
    }

    /**
     * Counts only attached children, so the position must be among the cells currently laid out.
     */
    private View gridChild(int id, int position) {
        return grid(id).getChildAt(position);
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

    /**
     * Opens and closes the DB per lookup; a cleared record reads back as "", which the unhide
     * checks expect.
     */
    private String originalPath(String name) {
        MediaDB db = new MediaDB(app);
        db.open();
        String path = db.originalPath(name);
        db.close();
        return path;
    }

    @Test
    public void createFolderRefusesBlankName() {
        openVault(true);
        view(R.id.fab_folder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_folder)).setText("   ");
        dialog.findViewById(R.id.alert_btn_ok).performClick();
        assertEquals("Enter Folder Name", ShadowToast.getTextOfLatestToast());
        // A blank name is refused, so only the folder the vault starts with exists.
        assertEquals(1, images().list().length);

        ((EditText) dialog.findViewById(R.id.et_folder)).setText("Trips");
        dialog.findViewById(R.id.alert_btn_ok).performClick();
        idle();
        assertTrue(new File(images(), "Trips").isDirectory());
        // After "Trips" is accepted the folder exists on disk and the folder grid lists two
        // entries.
        assertEquals(2, ((GridView) view(R.id.gridview_folder)).getAdapter().getCount());
    }

    @Test
    public void hideTwoImagesFromGalleryIntoVault() throws IOException {
        File a = write(new File(gallery, "a.jpg"), 3000);
        File b = write(new File(gallery, "b.jpg"), 5000);
        File c = write(new File(gallery, "c.jpg"), 1000);
        // The gallery paths are placed in the base class's media list so ChoosePhotos has three
        // photos to show.
        media.paths.addAll(Arrays.asList(a.getPath(), b.getPath(), c.getPath()));
        openVault(true);
        String folder = ChoosePhotos.folderPath;
        // The path ends with a slash, so file names are appended to it directly.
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
        // Selecting the first two cells and locking moves a and b into the folder, removes their
        // paths from the media list leaving c, records their originals and finishes with
        // RESULT_OK.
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
        assertEquals(Arrays.asList(c.getPath()), media.paths);
        assertEquals(a.getPath(), originalPath("a.jpg"));
        assertEquals(b.getPath(), originalPath("b.jpg"));

        comeBack();
        List<String> names = gridNames();
        // After returning, the grid lists exactly a.jpg and b.jpg.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("a.jpg", "b.jpg")) && names.size() == 2);
    }

    @Test
    public void unhideRestoresOriginalPathsAndAsksForRating() throws IOException {
        File a = new File(gallery, "a.jpg");
        File b = new File(gallery, "b.jpg");
        openVault(true);
        hidden("hidden", a, b);
        comeBackAfterFolderTap();

        // A long press starts selection with the first photo and a plain click adds the second;
        // the unlock button is then visible.
        gridChild(R.id.gridview, 0).performLongClick();
        gridChild(R.id.gridview, 1).performClick();
        assertEquals(View.VISIBLE, view(R.id.unlockImagebutton).getVisibility());
        view(R.id.unlockImagebutton).performClick();
        idle();

        // After the unhide both originals exist again, the vault folder is empty, the media list
        // has both paths, and each row's original path reads "".
        assertTrue(a.exists());
        assertTrue(b.exists());
        assertEquals(0, new File(images(), "hidden").list().length);
        assertTrue(media.paths.containsAll(Arrays.asList(a.getPath(), b.getPath())));
        assertEquals("", originalPath("a.jpg"));
        assertEquals("", originalPath("b.jpg"));
        assertEquals(View.VISIBLE, view(R.id.lay_nodata).getVisibility());
        boolean rating = false;
        // All shown dialogs are scanned, since the rating dialog need not be the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) rating |= d.findViewById(R.id.ratingBar) != null;
        assertTrue("rating dialog shown", rating);
    }

    @Test
    public void unhideThatCannotCopyKeepsPhotoInVault() throws IOException {
        openVault(true);
        File a = new File(gallery, "a.jpg");
        // The original place is taken by a folder of that name: rename and copy both fail.
        a.mkdirs();
        unhideOne("a.jpg");
        // The vault copy keeps its 2048 bytes and the row still points at the original place.
        assertEquals(2048, new File(images(), "hidden/a.jpg").length());
        assertEquals(a.getPath(), originalPath("a.jpg"));
    }

    @Test
    public void unhideOfPhotoFoundInTheVaultLeavesIt() throws IOException {
        openVault(true);
        // Written straight into the vault with no DB row; reloading the folder records its vault
        // path as its original path.
        File found = write(new File(images(), "hidden/found.jpg"), 2048);
        comeBackAfterFolderTap();
        assertEquals(found.getPath(), originalPath("found.jpg"));
        gridChild(R.id.gridview, 0).performLongClick();
        view(R.id.unlockImagebutton).performClick();
        idle();
        assertFalse(found.exists());
        // Unhiding such a photo moves it out of the vault, by name, to the storage root.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "found.jpg").exists());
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
        // Dialogs shown before this unhide are counted and skipped, so only a dialog raised by it
        // is returned.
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
        // Cleared first so the Intent returned is the one started by the rating.
        shadowOf(dash.get()).clearNextStartedActivities();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(stars);
        positive(rate);
        return shadowOf(dash.get()).getNextStartedActivity();
    }

    @Test
    public void ratingAboveBoundOpensStorePageAndIsAskedOnce() throws IOException {
        openVault(true);
        // Five stars open the app's store page; the second unhide shows no rating dialog, so it is
        // asked only once.
        assertEquals("market://details?id=com.app.applocker", rate(unhideOne("a.jpg"), 5).getDataString());
        assertNull(unhideOne("b.jpg"));
    }

    @Test
    public void moveToSecondFolder() throws IOException {
        openVault(true);
        new File(images(), "Trips").mkdirs();
        hidden("hidden", new File(gallery, "a.jpg"), new File(gallery, "b.jpg"));
        // Set so comeBack reloads the folder list and picks up Trips.
        PhotoLockFragment.isRefresh = true;
        comeBack();
        GridView folderGrid = (GridView) view(R.id.gridview_folder);
        assertEquals(2, folderGrid.getAdapter().getCount());
        // The folder order is not fixed, so positions are looked up by name.
        String[] folders = {(String) folderGrid.getAdapter().getItem(0), (String) folderGrid.getAdapter().getItem(1)};
        // Open the "hidden" folder, select a.jpg, move to the other folder (picked in the list).
        gridChild(R.id.gridview_folder, Arrays.asList(folders).indexOf("hidden")).performClick();
        idle();
        int posA = gridNames().indexOf("a.jpg");
        gridChild(R.id.gridview, posA).performLongClick();
        view(R.id.moveImagebutton).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        RecyclerView rv = (RecyclerView) pick.findViewById(R.id.rv_folder);
        // Measured and laid out so the picker's rows have view holders to click.
        rv.measure(0, 0);
        rv.layout(0, 0, 600, 600);
        rv.findViewHolderForAdapterPosition(Arrays.asList(folders).indexOf("Trips")).itemView.performClick();
        pick.findViewById(R.id.alert_btn_ok).performClick();
        idle();
        // The photo now sits in Trips and no longer in hidden.
        assertTrue(new File(images(), "Trips/a.jpg").exists());
        assertFalse(new File(images(), "hidden/a.jpg").exists());
    }

    @Test
    public void moveIntoOwnFolderKeepsPhotos() throws IOException {
        openVault(true);
        hidden("hidden", new File(gallery, "a.jpg"));
        comeBackAfterFolderTap();
        gridChild(R.id.gridview, 0).performLongClick();
        view(R.id.moveImagebutton).performClick();
        // OK without a pick: the first (and only) folder, the one the photo is in.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_ok).performClick();
        idle();
        // The copy keeps its 2048 bytes after being moved into its own folder.
        assertEquals(2048, new File(images(), "hidden/a.jpg").length());
    }

    @Test
    public void fullScreenOpensOnTappedPhoto() throws Exception {
        openVault(true);
        hidden("hidden", new File(gallery, "a.jpg"), new File(gallery, "b.jpg"));
        comeBackAfterFolderTap();
        gridChild(R.id.gridview, 1).performClick();
        Intent intent = shadowOf(dash.get()).getNextStartedActivityForResult().intent;
        assertEquals(FullScreenImageSliderShow.class.getName(), intent.getComponent().getClassName());
        ActivityController<FullScreenImageSliderShow> full = Robolectric.buildActivity(FullScreenImageSliderShow.class, intent).setup();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) full.get().findViewById(R.id.pager);
        // The slider opens at the tapped position 1, and the Intent carries the images in grid
        // order.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(gridNames().get(1), ((ArrayList<Image>) intent.getSerializableExtra("MediaObjects")).get(1).getFilename());
        // Back to the first photo, then closed before the slideshow's first tick (1 s): no tick
        // may turn the page after that.
        pager.setCurrentItem(0);
        full.pause().stop().destroy();
        // Real time passes as well as looper time, so a tick scheduled on either clock would have
        // run before the check.
        Thread.sleep(1500);
        idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void cameraPhotoIsRecordedWithItsVaultPath() throws IOException {
        openVault(true);
        view(R.id.fab_camera).performClick();
        Intent camera = shadowOf(dash.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The shot is written by the test at the file name the output Uri ends with, in the
        // current vault folder.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = write(new File(ChoosePhotos.folderPath, out.getLastPathSegment()), 4096);
        shadowOf(dash.get()).receiveResult(camera, Activity.RESULT_OK, null);
        comeBack();
        // The returned photo is recorded with its vault path as its original path and is the only
        // one in the grid.
        assertEquals(shot.getPath(), originalPath(shot.getName()));
        assertEquals(Arrays.asList(shot.getName()), gridNames());
    }

    @Test
    public void cameraPhotoIsRecordedAfterScreenIsRecreated() throws IOException {
        openVault(true);
        view(R.id.fab_camera).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(dash.get()).getNextStartedActivityForResult();
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = write(new File(ChoosePhotos.folderPath, out.getLastPathSegment()), 4096);
        // The activity is rebuilt between the camera start and its result.
        dash.recreate();
        idle();
        // The result is delivered to the new instance with the saved request code, and the shot is
        // still recorded, so the pending output file survives recreation.
        shadowOf(dash.get()).callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), originalPath(shot.getName()));
    }

    @Test
    public void cameraIsNotStartedWhenCameraPermissionIsDenied() {
        openVault(true);
        PhotoLockFragment photos = null;
        for (android.support.v4.app.Fragment f : dash.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PhotoLockFragment) photos = (PhotoLockFragment) f;
        }
        shadowOf(dash.get()).clearNextStartedActivities();
        // Request 200 with storage granted but camera denied starts no activity.
        photos.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(dash.get()).getNextStartedActivity());
    }

    @Test
    public void folderMenuDeletesOnlyThatFolder() throws IOException {
        openVault(true);
        new File(images(), "Trips").mkdirs();
        hidden("Trips", new File(gallery, "t.jpg"));
        PhotoLockFragment.isRefresh = true;
        comeBack();
        GridView folders = (GridView) view(R.id.gridview_folder);
        // The folder order is not fixed, so Trips is found by name.
        int trips = folders.getAdapter().getItem(0).equals("Trips") ? 0 : 1;
        gridChild(R.id.gridview_folder, trips).performLongClick();
        // The menu is looked for only after 1.2 s of looper time, so delayed work posted by the
        // long press has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("Folder (Trips)", ((TextView) menu.findViewById(R.id.tv_title)).getText().toString());
        // The menu names the folder and counts its one image.
        assertEquals("Images: 1", ((TextView) menu.findViewById(R.id.tv_count)).getText().toString());
        menu.findViewById(R.id.ll_delete).performClick();
        // Confirming the delete removes Trips while the hidden folder stays.
        positive(ShadowDialog.getLatestDialog());
        assertFalse(new File(images(), "Trips").exists());
        assertTrue(new File(images(), "hidden").isDirectory());
    }
}
