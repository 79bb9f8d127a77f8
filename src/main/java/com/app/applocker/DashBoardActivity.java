/*
 * Runs the app's main dashboard, with four tiles that lead to the app, image, video and screen
 * lockers. On creation it checks the write-storage permission and, when granted, chooses backup
 * and hidden-storage folders, saves a default storage choice in preferences, and creates
 * Videos/hidden and Images/hidden folders under the saved path. If permission is only requested at
 * that point, onRequestPermissionsResult repeats the same setup once the user grants it. The
 * folder paths are shared through static fields on Constant. Tile taps either start another
 * activity or swap a locker fragment into R.id.container on the back stack, and Back pops those
 * fragments before the two-press exit applies.
 */
package com.app.applocker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.applocker.applock.fragment.PhotoLockFragment;
import com.app.applocker.applock.utils.Constant;
import com.app.applocker.screenlocker.ScreenLockerFragment;
import com.app.applocker.service.PolicyManager;
import com.app.applocker.service.SecureApplicationService;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.app.applocker.videolock.activity.fragment.VideoLockFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class DashBoardActivity extends BaseActivityNew implements View.OnClickListener {
    private Toolbar toolbar;
    private LinearLayout imageLockerTile;
    private LinearLayout screenLockerTile;
    /**
     * Counts Back presses made while no fragment is open. A delayed task resets it to 0 after 2
     * seconds.
     */
    private int backPressCount = 0;
    private LinearLayout videoLockerTile;
    private LinearLayout appLockerTile;
    /**
     * The locker fragment most recently placed into the container; each tile tap replaces it.
     */
    private Fragment newContent;
    private PreferenceUtils preferenceUtils;
    private Intent i;

    /**
     * Request code whose result onActivityResult only logs.
     */
    static final int ACTIVATION_REQUEST = 100;

    private ComponentName mDeviceAdmin;
    private DevicePolicyManager mDPM;
    private ComponentName mDeviceAdminSample;
    private PolicyManager policyManager;

    @Override
    @SuppressLint("SetWorldWritable")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inflate with a non-null root returns that root, so rootView is the base class's
        // frameLayout, and init searches for the tiles inside it.
        View rootView = getLayoutInflater().inflate(R.layout.activity_dash_board, frameLayout);
        preferenceUtils = new PreferenceUtils(this);

        boolean storageGranted;
        // Runtime permission exists only from API 23. Older versions grant it at install, so
        // storageGranted is simply true there.
        if (Build.VERSION.SDK_INT >= 23)
        {
            // Returns false both when the permission is refused and when a request or explanation
            // dialog has just been started; in that case folder setup waits for
            // onRequestPermissionsResult.
            storageGranted = isWriteStoragePermissionGranted();
        } else {
            storageGranted = true;
        }

        if (storageGranted == true) {
            {
                // A single path is treated as having no SD card, so the backup folder goes under
                // the primary external storage. With two or more paths, the first entry plus
                // /.CalcVault_Backup is used. A null result also falls back to primary storage.
                ArrayList<String> sdCardPaths = PreferenceUtils.getSdCardPaths(this,true);
                if (sdCardPaths!=null) {
                    if (sdCardPaths.size() == 1) {
                        Constant.BackupPath = Environment.getExternalStorageDirectory().toString()+"/.CalcVault_Backup";
                    } else {
                        Constant.BackupPath = sdCardPaths.get(0).toString()+"/.CalcVault_Backup";
                    }
                }else{
                    Constant.BackupPath = Environment.getExternalStorageDirectory().toString()+"/.CalcVault_Backup";
                }
                // An empty saved storage label means no storage has been chosen yet. Only then are
                // defaults picked and Constant.strVideoStoragePath and Constant.strStorage set;
                // otherwise the saved choice is kept as it is.
                storagePath = preferenceUtils.getString(R.string.pref_def_storage,"");
                if (storagePath.equalsIgnoreCase("") || storagePath == null){
                    if (sdCardPaths == null || sdCardPaths.size() == 1) {
                        Constant.strVideoStoragePath = Environment.getExternalStorageDirectory() + "/.CalcVault_Hidden";
                        Constant.strStorage = "Internal Storage [Phone]";
                    } else {
                        Constant.strVideoStoragePath = sdCardPaths.get(0) + "/.CalcVault_Hidden";
                        Constant.strStorage = "External Storage [SD Card]";
                    }
                    // Saves both the label and the path, so on later launches the empty check
                    // fails and this default is not chosen again.
                    preferenceUtils.put(R.string.pref_def_storage,Constant.strStorage);
                    preferenceUtils.put(R.string.pref_def_storage_path,Constant.strVideoStoragePath);
                    preferenceUtils.apply();
                }
                // Builds from the saved path and not from Constant, so it works both for a path
                // saved earlier and for one saved just above. For a saved path P it creates
                // P/Videos/hidden, with mkdirs adding P/Videos if needed.
                createdir(preferenceUtils.getString(R.string.pref_def_storage_path) + "/Videos/hidden");
                createdir(preferenceUtils.getString(R.string.pref_def_storage_path) + "/Images/hidden");

            }
        }


        // Runs whatever the permission state, so the tiles and the ad work even while storage
        // setup is still waiting.
        init(rootView);
    }

    private void init(View v) {
        // tvTitle comes from BaseActivityNew.
        tvTitle.setText(getString(R.string.app_name));
        imageLockerTile = v.findViewById(R.id.tv_image_locker);
        imageLockerTile.setOnClickListener(this);
        appLockerTile = v.findViewById(R.id.tv_app_locker);
        appLockerTile.setOnClickListener(this);
        videoLockerTile = v.findViewById(R.id.tv_video_locker);
        videoLockerTile.setOnClickListener(this);
        screenLockerTile = v.findViewById(R.id.tv_screen_locker);
        screenLockerTile.setOnClickListener(this);

        loadAd(v);
    }

    /**
     * The ad view is made visible only after an ad loads; until then it keeps its layout
     * visibility. Any exception, such as a missing adView, is logged so that init still finishes.
     */
    public void loadAd(View v) {
        try {
            AdView adView = v.findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.i("TAG", "loadAd: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_app_locker:
                // With no password set yet, the user first goes through SecureApplicationActivity.
                // After that, MainActivity opens only once default apps have been chosen;
                // otherwise DefaultApplicationLockActivity comes first.
                if (preferenceUtils.isCurrentPasswordEmpty()) {
                    i = new Intent(this, SecureApplicationActivity.class);
                    // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from being called on this
                    // activity while the new one launches.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    i.putExtra("ACTION", Utility.ACTION_APP_FIRST);
                    startActivity(i);
                } else {
                    boolean defaultAppsChosen = preferenceUtils.getBoolean(R.string.pref_default_get_apps, false);
                    if (defaultAppsChosen) {
                        Intent intent = new Intent(DashBoardActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(intent);
                        // Restarts the app-locking service right after MainActivity is started, so
                        // it runs with the current settings.
                        SecureApplicationService.restart(DashBoardActivity.this);
                    } else {
                        i = new Intent(this, DefaultApplicationLockActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        i.putExtra("ACTION", Utility.ACTION_APP_FIRST);
                        startActivity(i);
                    }
                }
                break;
            case R.id.tv_image_locker:
                // Locker fragments replace the container and are added to the back stack, so the
                // next Back press pops them instead of counting toward exit.
                newContent = new PhotoLockFragment();

                if (newContent != null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, newContent).addToBackStack(null).commit();
                }

                break;
            case R.id.tv_screen_locker:

                // With no password, setup runs first with request code 222. onActivityResult then
                // opens the screen-locker fragment for that code whatever the result code is.
                if (preferenceUtils.isCurrentPasswordEmpty()) {
                    i = new Intent(this, SecureApplicationActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    i.putExtra("ACTION", Utility.ACTION_SCREENLOCKER);
                    startActivityForResult(i, 222);
                } else {
                    newContent = new ScreenLockerFragment();

                    if (newContent != null) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, newContent).addToBackStack(null).commit();
                    }
                }

                break;
            case R.id.tv_video_locker:

                newContent = new VideoLockFragment();

                if (newContent != null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, newContent).addToBackStack(null).commit();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // An open locker fragment is closed first. On the dashboard the first Back press only
        // shows a hint, and a second press while the hint shows closes the app.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // Example: the first press sets the count to 1, shows the hint and schedules a reset in
        // 2000 ms. A second press inside that window makes the count 2 and exits; a press after
        // the reset starts over at 1.
        backPressCount = backPressCount + 1;
        if (backPressCount < 2) {
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        } else {
            // finishAffinity closes every activity in this task below and including this one, and
            // RESULT_CANCELED goes to whichever activity started this one.
            setResult(RESULT_CANCELED);
            finishAffinity();
            super.onBackPressed();
        }

    }

    private static final int REQUEST_PERMISSION_SETTING = 101;
    private String storagePath = "";

    /**
     * Uses request code 1, the same code that onRequestPermissionsResult handles with the
     * storage-folder setup.
     */
    public boolean isPhoneStatePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                return true;
            } else {

                Log.v("sdcard", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("sdcard", "Permission is granted");
            return true;
        }
    }


    /**
     * Returns true only when the permission is already granted or the API level is below 23.
     * Otherwise it starts an explanation dialog or a request and returns false at once, without
     * waiting for the answer.
     */
    public boolean isWriteStoragePermissionGranted() {
        boolean isAccept = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //Show an explanation to the user *asynchronously* -- don't block
                    //this thread waiting for the user's response! After the user
                    //sees the explanation, try again to request the permission.
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    // Only the positive button sends the request, so cancelling the dialog leaves
                    // setup undone for this launch.
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("This app needs storage permission");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(DashBoardActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);

                    // 1 is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            } else {
                isAccept = true;
            }
        } else {
            isAccept = true;
        }
        return isAccept;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1 is handled. A grant repeats the storage setup from onCreate, and a refusal
        // or cancel (empty arrays) offers the app's settings page instead.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ArrayList<String> sdCardPaths = PreferenceUtils.getSdCardPaths(this,true);
                    Log.d("TAG","storage"+sdCardPaths.get(0).toString());
                    // Same rule as in onCreate: one path means primary storage, and more than one
                    // means the first entry is used.
                    if (sdCardPaths.size() == 1) {
                        Constant.BackupPath = Environment.getExternalStorageDirectory().toString()+"/.CalcVault_Backup";
                    } else {
                        Constant.BackupPath = sdCardPaths.get(0).toString()+"/.CalcVault_Backup";
                    }

                    // As in onCreate, defaults are chosen and saved only when no storage label has
                    // been stored yet.
                    storagePath = preferenceUtils.getString(R.string.pref_def_storage,"");
                    if (storagePath.equalsIgnoreCase("") || storagePath == null){
                        if (sdCardPaths.size() == 1) {
                            Constant.strVideoStoragePath = Environment.getExternalStorageDirectory()+ "/.CalcVault_Hidden";
                            Constant.strStorage = "Internal Storage [Phone]";
                        } else {
                            Constant.strVideoStoragePath = sdCardPaths.get(0)+ "/.CalcVault_Hidden";
                            Constant.strStorage = "External Storage [SD Card]";
                        }
                        preferenceUtils.put(R.string.pref_def_storage,Constant.strStorage);
                        preferenceUtils.put(R.string.pref_def_storage_path,Constant.strVideoStoragePath);
                        preferenceUtils.apply();
                    }
                    // Creates the same two hidden folders under the saved path, now that writing
                    // is allowed.
                    createdir(preferenceUtils.getString(R.string.pref_def_storage_path) + "/Videos/hidden");
                    createdir(preferenceUtils.getString(R.string.pref_def_storage_path) + "/Images/hidden");
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("This app needs storage permission");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            // A "package:" URI with this app's package name opens its own details
                            // page, where the user can grant storage by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // The result for REQUEST_PERMISSION_SETTING falls to the default
                            // branch of onActivityResult, so coming back from settings does not
                            // rerun the folder setup here.
                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                            Toast.makeText(DashBoardActivity.this, "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case ACTIVATION_REQUEST:
                if (resultCode == Activity.RESULT_OK)
                    Log.i("DeviceAdminSample", "Administration enabled!");
                else
                    Log.i("DeviceAdminSample", "Administration enable FAILED!");
                break;
            case 222:
                // Opens the screen-locker fragment for code 222 without checking resultCode.
                newContent = new ScreenLockerFragment();

                if (newContent != null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, newContent).addToBackStack(null).commit();
                }
                break;
            default:
                // Any other code, including REQUEST_PERMISSION_SETTING, is passed to the
                // superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * Leaves an existing directory alone. mkdirs creates any missing parent folders, and it
     * returns false if the path exists as a file or creation fails. The outcome is only printed,
     * so callers cannot tell whether the directory exists.
     */
    public void createdir(final String dirpath) {

        File dir = new File(dirpath);
        if (dir.exists() && dir.isDirectory()) {

            Log.e("is directory", "true");

        } else {
            try {
                if (dir.mkdirs()) {

                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only logs; no storage or permission check is repeated on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(getClass().getName(), "onResume");

    }
}
