/*
 * Drives the theme features through the dashboard's drawer. Picking a background tile must store
 * the choice and the encoded bitmap in user defaults, and the lock overlay started by
 * SecureApplicationLockService must show it. A gallery import must add a tile at position one, and
 * a screen-locker tile must open a preview pager showing its image. The feed tests serve a JSON
 * file through StandInServer, fire the single banner alarm and poll the is_dataadded flag until
 * the result is applied. Each test checks the stored banner rows and whether notification 3584 was
 * posted for a given foreground package and service flag.
 */
package com.app.applocker;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.applocker.applock.fragment.ChangeBackgroundFragment;
import com.app.applocker.applock.object.BackgroundData;
import com.app.applocker.applock.photovault.FirstActivity;
import com.app.applocker.applock.photovault.NewActivity1;
import com.app.applocker.applock.receiver.onNotificationReceiver;
import com.app.applocker.applock.utils.DataBaseNew;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.screenlocker.ScreenLockerActivity;
import com.app.applocker.screenlocker.ScreenLockerFragment;
import com.app.applocker.service.SecureApplicationLockService;
import com.app.applocker.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change background, screen locker themes and the promotion feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {

    /**
     * Shared by every helper that reads defaults, system services or the database; reassigned
     * before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so the gallery import and image storage paths
        // are not stopped by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens drawer entry at adapter position pos on the dashboard and returns the shown fragment. */
    private static Fragment openFromDrawer(DashBoardActivity activity, int pos) {
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.rv_menu);
        RecyclerView.Adapter adapter = menu.getAdapter();
        // A holder is built and bound directly, so the click does not depend on which rows the
        // RecyclerView has laid out. The item view's click is then what opens the fragment in
        // R.id.container.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(menu, adapter.getItemViewType(pos));
        adapter.bindViewHolder(holder, pos);
        holder.itemView.performClick();
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View clickTile(GridView grid, int pos) {
        // The tile comes straight from the adapter, and the grid's item-click path gets pos as
        // both position and id. The looper is drained afterwards, and the tile is returned so
        // callers can check what the click changed on it.
        View tile = grid.getAdapter().getView(pos, null, grid);
        grid.performItemClick(tile, pos, pos);
        idle();
        return tile;
    }

    private static byte[] png(int color) {
        // A 40 by 60 single-colour bitmap encoded as PNG bytes; the import test checks these exact
        // dimensions survive storage.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void pickingThemeStoresItAndTheLockOverlayShowsIt() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        Fragment f = openFromDrawer(dash, 5); // menu id 6, change background
        assertTrue(f instanceof ChangeBackgroundFragment);
        GridView grid = (GridView) f.getView().findViewById(R.id.gridview);
        // Sixteen built-in tiles before any import; the import test expects seventeen once a
        // gallery picture is added.
        assertEquals(16, grid.getAdapter().getCount());

        clickTile(grid, 3);
        // Picking tile 3 stores its index as the string "3" and the encoded bitmap under
        // valid_background. sameAs compares pixels, so the stored string must decode to exactly
        // what background3 decodes to.
        assertEquals("3", Utils.getFromUserDefaults(dash, "param_valid_doneimage"));
        Bitmap expected = BitmapFactory.decodeResource(dash.getResources(), R.drawable.background3);
        assertTrue(expected.sameAs(Utility.stringToBitmap(Utils.getFromUserDefaults(dash, "valid_background"))));
        // Only the picked tile shows the done marker; tile 2 checks the marker is not shown on
        // every tile.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(3, null, grid).findViewById(R.id.lay_ivdone).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.lay_ivdone).getVisibility());

        // The lock screen is read from views added to the window manager, so overlay drawing is
        // allowed first. startCommand(0, 1) passes no flags and start id 1 with the lock intent
        // for this app's own package.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(SecureApplicationLockService.class,
                SecureApplicationLockService.getLockIntent(app, app.getPackageName())).create().startCommand(0, 1);
        idle();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        ImageView background = null;
        // Scans every root view added to the window manager for one holding the lock background
        // image. If none has it, background stays null and the final assertion throws.
        for (View root : wm.getViews()) {
            if (root.findViewById(R.id.lock_iv_background) != null) {
                background = (ImageView) root.findViewById(R.id.lock_iv_background);
            }
        }
        assertTrue(expected.sameAs(((BitmapDrawable) background.getBackground()).getBitmap()));
    }

    @Test
    public void importedGalleryPictureIsStoredAndShownAtPositionOne() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        GridView grid = (GridView) openFromDrawer(dash, 5).getView().findViewById(R.id.gridview);
        // Tile 0 does not set a theme; it starts an ACTION_PICK request for a result.
        clickTile(grid, 0);
        Intent pick = shadowOf(dash).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        final Uri uri = Uri.parse("content://media/external/images/media/42");
        final byte[] picture = png(0xFF2060C0);
        // The content resolver shadow answers this URI with the PNG bytes, so the result handler
        // reads a real image when it opens the stream.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri,
                () -> (InputStream) new ByteArrayInputStream(picture));
        // RESULT_OK with the URI as data is what the picker returns for a chosen image.
        shadowOf(dash).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();

        String stored = Utils.getFromUserDefaults(dash, "gallary_image");
        Bitmap imported = Utility.stringToBitmap(stored);
        // The 40 by 60 size from png() shows the picture is stored unscaled.
        assertEquals(40, imported.getWidth());
        assertEquals(60, imported.getHeight());
        // One tile more than the sixteen built-ins. The item at position one carries the same
        // encoded string that was stored under gallary_image, and its view decodes to the same
        // pixels.
        assertEquals(17, grid.getAdapter().getCount());
        assertEquals(stored, ((BackgroundData) grid.getAdapter().getItem(1)).getUrl());
        ImageView tile = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivbackground);
        assertTrue(imported.sameAs(((BitmapDrawable) tile.getDrawable()).getBitmap()));

        clickTile(grid, 1); // the imported picture becomes the lock background as it is
        assertEquals(stored, Utils.getFromUserDefaults(dash, "valid_background"));
    }

    @Test
    public void screenLockerThemeOpensItsPreviewWithItsImage() throws InterruptedException {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        Fragment f = openFromDrawer(dash, 4); // menu id 5, screen locker
        assertTrue(f instanceof ScreenLockerFragment);
        GridView grid = (GridView) f.getView().findViewById(R.id.gridview);
        View tile = clickTile(grid, 1); // theme 1
        // The clicked tile shows a non-empty time text after the click; that is why clickTile
        // returns the tile.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.tv_time).getVisibility());
        assertTrue(((TextView) tile.findViewById(R.id.tv_time)).getText().length() > 0);

        Intent preview = shadowOf(dash).getNextStartedActivity();
        assertEquals(ScreenLockerActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent carries two 16-entry extras: an int array of drawable ids whose first
        // entry is img_plus, and a serializable list under Image. The pager then shows 15 pages,
        // one fewer than the extras hold.
        assertEquals(16, preview.getIntArrayExtra("MediaObjects").length);
        assertEquals(R.drawable.img_plus, preview.getIntArrayExtra("MediaObjects")[0]);
        assertEquals(16, ((ArrayList<?>) preview.getSerializableExtra("Image")).size());

        ScreenLockerActivity locker = Robolectric.buildActivity(ScreenLockerActivity.class, preview).setup().get();
        ViewPager pager = (ViewPager) locker.findViewById(R.id.pager);
        assertEquals(15, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        View page = null;
        // ViewPager keeps neighbouring pages as children as well. The current page is the child
        // whose left edge equals the pager's scroll offset; if none matches, page stays null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        ImageView image = (ImageView) page.findViewById(R.id.screenImageView);
        // The image arrives asynchronously, so the loop alternates draining the looper and
        // sleeping 50 ms, at most 100 times (about 5 s), until a drawable is set.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            idle();
            Thread.sleep(50);
        }
        Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new android.graphics.Canvas(shown));
        Bitmap theme = BitmapFactory.decodeResource(dash.getResources(), R.drawable.background1);
        // Only the centre pixel is compared, which tolerates the ImageView scaling or cropping
        // background1.
        assertEquals(theme.getPixel(theme.getWidth() / 2, theme.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        f.getView().findViewById(R.id.btn_vault).performClick(); // the vault gate
        assertEquals(FirstActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
    }

    private static int bannerRows(Context context) {
        // Opens the app database, counts the banner rows, then closes the cursor and the database
        // so repeated calls leave nothing open.
        DataBaseNew db = new DataBaseNew(context);
        db.open();
        Cursor c = db.getBannerAddData();
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** Fires the banner alarm and waits until AddBackgroundData's answer ran on the main looper. */
    private void fetchFeed() throws InterruptedException {
        // is_dataadded is cleared first so the wait loop has a flag to watch. The fetch result
        // must set it to "1", as the final assertion requires.
        Utils.saveToUserDefaults(app, "is_dataadded", "");
        Utils.startBannerService(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one scheduled alarm is expected. Firing it delivers its pending intent, which
        // starts the feed fetch.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Polls for up to 20 s, draining the main looper every 50 ms so a result posted from
        // another thread can run. The extra 200 ms sleep and idle let work posted just after the
        // flag was set also run before the assertion.
        long end = System.currentTimeMillis() + 20000;
        while (Utils.getFromUserDefaults(app, "is_dataadded").equals("") && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        Thread.sleep(200);
        idle();
        assertEquals("1", Utils.getFromUserDefaults(app, "is_dataadded"));
    }

    private NotificationManager frontApp(String packageName) {
        // The activity manager will report a single task whose top activity belongs to
        // packageName, which is what the foreground checks see. Posted notifications are cleared
        // so the caller can tell whether the next fetch posts one.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        return nm;
    }

    @Test
    public void feedIsStoredOnceNotifiesNewThemesAndTheLockScreenShowsTheBanner() throws Exception {
        // The port arguments are 80 and 0, the reverse of the forgot-password test's 0 and 443, so
        // the feed is served over plain HTTP. stop() runs in finally so the port is released even
        // when an assertion fails.
        StandInServer server = StandInServer.start(80, 0, new File(System.getProperty("java.io.tmpdir"), "themes-outbox"),
                new File("stubs/server/app_theme.json"));
        try {
            NotificationManager nm = frontApp("com.example.other");
            fetchFeed();
            // The stub feed yields three banner rows. With another app in front, notification 3584
            // carries the new-theme text.
            assertEquals(3, bannerRows(app));
            assertEquals("Try With New Theme", shadowOf(nm).getNotification(3584).extras.getString(Notification.EXTRA_TEXT));
            nm = frontApp("com.example.other");
            fetchFeed(); // a second broadcast adds no duplicates and notifies nothing
            assertEquals(3, bannerRows(app));
            assertNull(shadowOf(nm).getNotification(3584));
        } finally {
            server.stop();
        }

        // After the fetches, the PIN lock screen's banner shows a title taken from the stored
        // rows. idleFor advances the looper clock 200 ms so delayed posts run.
        NewActivity1 lock = Robolectric.buildActivity(NewActivity1.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Stand-in Torch", ((TextView) lock.findViewById(R.id.tvappname)).getText().toString());
    }

    @Test
    public void newThemesAreNotNotifiedWhileThisAppIsInFrontOrTheServiceRuns() throws Exception {
        // The feed is copied into the cache directory so the test can rewrite it between fetches
        // without touching the shared stub file.
        File feed = new File(app.getCacheDir(), "app_theme.json");
        Files.copy(new File("stubs/server/app_theme.json").toPath(), feed.toPath());
        StandInServer server = StandInServer.start(80, 0, new File(System.getProperty("java.io.tmpdir"), "themes-outbox"), feed);
        try {
            // This app's own package in front suppresses the notification even though three rows
            // are added.
            NotificationManager nm = frontApp(app.getPackageName());
            fetchFeed();
            assertEquals(3, bannerRows(app));
            assertNull(shadowOf(nm).getNotification(3584));

            // The rewritten feed holds one new entry, and the count rises from three to four, so
            // earlier rows are kept rather than replaced. With another app in front,
            // is_service_running = 1 alone still keeps notification 3584 from being posted.
            Files.write(feed.toPath(), ("{\"listdata\":[{\"Id\":\"com.example.standin.clock\",\"Title\":\"Stand-in Clock\","
                    + "\"Icon\":\"http://theme-feed.example/icons/clock.png\",\"Description\":\"A clock.\"}]}").getBytes("UTF-8"));
            nm = frontApp("com.example.other");
            Utils.saveIntegerToUserDefaults(app, "is_service_running", 1);
            fetchFeed();
            assertEquals(4, bannerRows(app));
            assertNull(shadowOf(nm).getNotification(3584));
        } finally {
            server.stop();
        }
    }

    @Test
    public void badFeedBodiesStoreNothingAndNoTaskCountsAsAnotherAppInFront() throws Exception {
        File feed = new File(app.getCacheDir(), "app_theme.json");
        StandInServer server = StandInServer.start(80, 0, new File(System.getProperty("java.io.tmpdir"), "themes-outbox"), feed);
        try {
            // Neither an empty object nor a non-JSON body fails the fetch: fetchFeed still sees
            // is_dataadded become "1". Both store no rows.
            for (String body : new String[]{"{}", "not json"}) {
                Files.write(feed.toPath(), body.getBytes("UTF-8"));
                fetchFeed();
                assertEquals(0, bannerRows(app));
            }
        } finally {
            server.stop();
        }
        // No tasks were set in this test. The receiver, invoked directly, still posts the
        // new-theme notification, so an empty task list counts as another app in front.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new onNotificationReceiver().onReceive(app, new Intent(app, onNotificationReceiver.class));
        assertEquals("Try With New Theme", shadowOf(nm).getNotification(3584).extras.getString(Notification.EXTRA_TEXT));
    }
}
