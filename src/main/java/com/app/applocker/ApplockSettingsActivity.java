package com.app.applocker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.applock.adapter.StorageListAdapter;
import com.app.applocker.applock.photovault.AboutusActivity;
import com.app.applocker.applock.utils.Constant;
import com.app.applocker.service.SecureApplicationService;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.google.android.gms.ads.AdView;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;
import com.multidots.fingerprintauth.FingerPrintUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

public class ApplockSettingsActivity extends BaseActivityNew implements View.OnClickListener, FingerPrintAuthCallback {

    /**
     * Extra key sent to SecurityQuestionActivity to mark that it was opened from this screen.
     */
    public static final String FROM_SETTINGS = "from_settings";
    public static final boolean CHANGE_PASSWORD = true;

    SwitchCompat vibrationSwitch;
    TextView customCallText;
    SwitchCompat customCallSwitch;

    SwitchCompat notifyNewInstallSwitch;

    private SwitchCompat fingerlock;

    PreferenceUtils prefs;
    TextView changeSecurityQuestion;
    boolean isNotifyNewInstall, isVibrate;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private boolean isFingerprintRegistered = true;
    private TextView tv_aboutus;
    private TextView txt_backup_restore;
    private TextView txt_storage;
    private StorageListAdapter storageAdapter;

    TextView txt_change_applock_password;
    TextView txt_change_calc_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a non-null root, inflate() attaches the layout to frameLayout and returns that
        // root, so the lookups below search frameLayout.
        View v = getLayoutInflater().inflate(R.layout.activity_applock_settings, frameLayout);

        prefs = new PreferenceUtils(this);
        tvTitle.setText("Setting");

        // This class is the callback target. The helper reports a missing sensor, no enrolled
        // fingerprints or an old API level through the on* methods below.
        mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);

        txt_change_applock_password = (TextView) v.findViewById(R.id.txt_change_applock_password);
        txt_change_applock_password.setOnClickListener(this);

        txt_storage = (TextView) v.findViewById(R.id.txt_storage);
        txt_storage.setOnClickListener(this);

        txt_backup_restore = (TextView) v.findViewById(R.id.txt_backup_restore);
        txt_backup_restore.setOnClickListener(this);

        tv_aboutus = (TextView) v.findViewById(R.id.tv_aboutus);
        tv_aboutus.setOnClickListener(this);

        txt_change_calc_password = (TextView) v.findViewById(R.id.txt_change_calc_password);
        txt_change_calc_password.setOnClickListener(this);

        changeSecurityQuestion = (TextView) v.findViewById(R.id.changeSecurityQuestion);

        vibrationSwitch = (SwitchCompat) v.findViewById(R.id.vibrationSwitch);
        customCallSwitch = (SwitchCompat) v.findViewById(R.id.customCallSwitch);
        fingerlock = (SwitchCompat) v.findViewById(R.id.fingerlock);

        customCallText = (TextView) v.findViewById(R.id.customCallText);
        notifyNewInstallSwitch = (SwitchCompat) v.findViewById(R.id.notifyNewInstallSwitch);

        // Vibration defaults to off and new-install notices default to on.
        isVibrate = prefs.getBoolean(R.string.pref_key_vibrate, false);


        vibrationSwitch.setChecked(isVibrate);

        isNotifyNewInstall = prefs.getBoolean(R.string.pref_key_notify_new_install, true);
        notifyNewInstallSwitch.setChecked(isNotifyNewInstall);
        notifyNewInstallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Only taps by the user are saved. setChecked() from code also fires this
                // listener, and isPressed() is false then.
                if (compoundButton.isPressed()) {
                    prefs.put(R.string.pref_key_notify_new_install, isChecked);
                    prefs.apply();
                    Log.v("TAG", "isChecked-->" + isChecked);
                    // Toggle preference
                }
            }
        });

        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (compoundButton.isPressed()) {
                    prefs.put(R.string.pref_key_vibrate, isChecked);
                    prefs.apply();
                    // Toggle preference
                }
            }
        });

        customCallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ApplockSettingsActivity.this, MagicActivity.class);
                // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint() from firing in this
                // activity when the next one starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        customCallSwitch.setChecked(prefs.getBoolean(R.string.pref_key_dial_launch, false));
        // Finger lock defaults to on until the user turns it off.
        fingerlock.setChecked(prefs.getBoolean(R.string.pref_finger_lock, true));

        fingerlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (compoundButton.isPressed()) {
                    // isFingerprintRegistered turns false only in onNoFingerPrintRegistered. After
                    // that, a tap opens the system security settings and saves nothing. Otherwise
                    // the new state, on or off, is written.
                    if (isFingerprintRegistered) {
                        prefs.put(R.string.pref_finger_lock, isChecked);
                        prefs.apply();
                    } else {

                        FingerPrintUtils.openSecuritySettings(ApplockSettingsActivity.this);
                    }
                }
            }
        });

        customCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (compoundButton.isPressed()) {
                    prefs.put(R.string.pref_key_dial_launch, isChecked);
                    prefs.apply();

                    final PackageManager packageManager = getPackageManager();

                    // Launching from the dialer hides the calculator launcher alias
                    if (isChecked){
                        // The alias name must match the activity-alias declared for the app.
                        // DONT_KILL_APP keeps this process running while the component state
                        // changes.
                        ComponentName componentName = new ComponentName(ApplockSettingsActivity.this, "com.app.applocker.CalcActivityAlias");
                        packageManager.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    } else {
                        ComponentName componentName = new ComponentName(ApplockSettingsActivity.this, "com.app.applocker.CalcActivityAlias");
                        packageManager.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }

                }
            }
        });

        changeSecurityQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplockSettingsActivity.this, SecurityQuestionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra(FROM_SETTINGS, true);
                // The ACTION extra selects the update-password flow in the started activity.
                intent.putExtra("ACTION", Utility.ACTION_UPDATE_PASSWORD);
                startActivity(intent);

            }

        });


        AdView adView = (AdView) v.findViewById(R.id.adView);
        Utility.loadAd(this, adView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listening starts on resume and stops in onPause, so the sensor is held only while this
        // screen is in front.
        mFingerPrintAuthHelper.startAuth();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_aboutus:
                Intent intent = new Intent(ApplockSettingsActivity.this, AboutusActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_backup_restore:
                setBackupDialog();
                break;
            case R.id.txt_change_applock_password:
                Intent appLockPasswordIntent = new Intent(this, SecureApplicationActivity.class);
                appLockPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                appLockPasswordIntent.putExtra("ACTION", Utility.ACTION_UPDATE_PASSWORD);
                startActivity(appLockPasswordIntent);
                break;
            case R.id.txt_storage:
                // The guide is shown once. Its dismiss handler sets the flag and opens the storage
                // dialog, so later taps go straight to the dialog.
                if (!prefs.getBoolean(R.string.pref_key_guide_default_storage, false)) {
                    showGuide();
                } else {
                    setStorageDialog();
                }
                break;
            case R.id.txt_change_calc_password:
                Intent calcPasswordIntent = new Intent(this, SetPasswordActivity.class);
                calcPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // These extra keys are matched as exact strings by the activity that reads them,
                // including their spelling.
                calcPasswordIntent.putExtra("from", true);
                calcPasswordIntent.putExtra("ACTION", "ACT_UPDATE_PASSWORD");
                calcPasswordIntent.putExtra("IS_SET_PASSWROD", true);
                startActivity(calcPasswordIntent);
                break;
        }

    }

    private void setStorageDialog() {
        final Dialog storageDialog = new Dialog(this);
        // Touching outside the dialog closes it, the same as the cancel button.
        storageDialog.setCanceledOnTouchOutside(true);
        storageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        storageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        storageDialog.setContentView(R.layout.dialog_storage);

        TextView cancelText = (TextView) storageDialog.findViewById(R.id.alert_btn_cancel);
        RecyclerView rv_storage = (RecyclerView) storageDialog.findViewById(R.id.rv_storage);
        rv_storage.setLayoutManager(new LinearLayoutManager(this));

        TextView okText = (TextView) storageDialog.findViewById(R.id.alert_btn_ok);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storageDialog.dismiss();
            }
        });
        ArrayList<String> listName = new ArrayList<>();
        ArrayList<String> listPath = new ArrayList<>();

        ArrayList<String> sdCardList = PreferenceUtils.getSdCardPaths(this, true);

        // Index 1 of the list is taken as the SD card. With zero or one entry only internal
        // storage is offered. listName and listPath are parallel: entry i of one labels entry i of
        // the other.
        if (sdCardList.size() > 1) {
            listName.add("External Storage [SD Card]");
            listName.add("Internal Storage [Phone]");
            // Each option points to the .CalcVault_Hidden folder under its storage root.
            listPath.add(sdCardList.get(1) + "/.CalcVault_Hidden");
            listPath.add(Environment.getExternalStorageDirectory() + "/.CalcVault_Hidden");

        } else {
            listName.add("Internal Storage [Phone]");
            listPath.add(Environment.getExternalStorageDirectory() + "/.CalcVault_Hidden");
        }

        storageAdapter = new StorageListAdapter(this, listName, listPath);
        rv_storage.setAdapter(storageAdapter);

        // The OK button only closes the dialog and saves nothing in this method.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storageDialog.dismiss();
            }
        });


        storageDialog.show();
    }

    private void showGuide() {

        final GuideView guideView = new GuideView.Builder(this)
                .setContentText("Files are automatically stored in external memory card [SD card]. Files will be saved in internal storage if memory card not available")
                .setTargetView(txt_storage)
                .setContentTextSize(12)//optional
                .setTitleTextSize(14)//optional
                .setDismissType(GuideView.DismissType.outside)
                .setGuideListener(new GuideView.GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        // The guide is marked as seen before the dialog opens, so it does not show
                        // again.
                        prefs.put(R.string.pref_key_guide_default_storage, true).apply();
                        setStorageDialog();
                    }
                })
                .build();
        guideView.show();

    }

    private void setBackupDialog() {
        final Dialog backupDialog = new Dialog(this);
        backupDialog.setCanceledOnTouchOutside(true);
        backupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        backupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        backupDialog.setContentView(R.layout.dialog_backup);

        TextView restoreText = (TextView) backupDialog.findViewById(R.id.alert_btn_cancel);
        TextView tv_backup_path = (TextView) backupDialog.findViewById(R.id.tv_backup_path);
        TextView backupText = (TextView) backupDialog.findViewById(R.id.alert_btn_ok);

        // backupFolder is captured by both button listeners, so it must stay effectively final.
        File backupFolder = new File(Constant.BackupPath);
        tv_backup_path.setText("(" + backupFolder + ")");

        backupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The backup folder is created first so the copy has a target root. copyDirectory
                // also creates missing subfolders.
                createdir(backupFolder.toString());
                try {
                    // copyFile uses try-with-resources, which needs API 19 (KITKAT). Below that no
                    // task starts and the dialog just closes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Backup copies the storage path into the backup folder. Restore passes
                        // the same two folders in reverse order.
                        new Backup(new File(prefs.getString(R.string.pref_def_storage_path)), backupFolder).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                backupDialog.dismiss();
            }
        });

        restoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Restore overwrites any file in the storage path that has the same name
                        // in the backup. Files that exist only in the storage path are kept.
                        new Restore(backupFolder, new File(prefs.getString(R.string.pref_def_storage_path))).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                backupDialog.dismiss();
            }
        });


        backupDialog.show();
    }

    /**
     * The copy runs on a background thread. A ProgressDialog covers the screen from onPreExecute
     * until onPostExecute.
     */
    class Backup extends AsyncTask<Void, Void, Void> {
        File src, dest;
        private ProgressDialog loading;
        private IOException error;

        public Backup(File src, File dest) {

            this.src = src;
            this.dest = dest;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading = new ProgressDialog(ApplockSettingsActivity.this);
                loading.setMessage("Backup your files... ");
                loading.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // An IOException stops the copy at that file and is reported as a failed backup;
                // files already copied stay in place.
                copy(src, dest);
            } catch (IOException e) {
                e.printStackTrace();
                error = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // If the ProgressDialog failed to show, loading may be null. The resulting
                // exception is swallowed and no toast appears.
                if (loading.isShowing()) {
                    loading.dismiss();
                    Toast.makeText(ApplockSettingsActivity.this, error == null ? "Backup Done" : "Backup Failed",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }
        }
    }

    class Restore extends AsyncTask<Void, Void, Void> {
        File src, dest;
        private ProgressDialog loading;
        private IOException error;

        public Restore(File src, File dest) {
            this.src = src;
            this.dest = dest;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading = new ProgressDialog(ApplockSettingsActivity.this);
                loading.setMessage("Restore your files... ");
                loading.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                copy(src, dest);
            } catch (IOException e) {
                e.printStackTrace();
                error = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                    Toast.makeText(ApplockSettingsActivity.this, error == null ? "Restore Done" : "Restore Failed",
                            Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * An existing directory is left as it is. Otherwise the full path of parent folders is
     * created.
     */
    public void createdir(String dirpath) {
        File dir = new File(dirpath);
        if (dir.exists() && dir.isDirectory()) {
            Log.e("is directory", String.valueOf(true));
        } else {
            try {
                dir.mkdirs();
                if (dir.mkdirs()) {
                    System.out.println("Directory created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void copy(File sourceLocation, File targetLocation)
            throws IOException {

        // A directory is mirrored recursively and anything else is copied byte for byte. A missing
        // source is not a directory, so copyFile fails with FileNotFoundException.
        if (sourceLocation.isDirectory()) {
            copyDirectory(sourceLocation, targetLocation);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                copyFile(sourceLocation, targetLocation);
            }

        }
    }

    private void copyDirectory(File source, File target) throws IOException {
        // Each nested target folder is created before its children are copied into it.
        if (!target.exists()) {
            target.mkdirs();
        }

        // list() is null when the folder cannot be read: that fails the copy like a read error.
        String[] files = source.list();
        if (files == null) {
            throw new IOException("Cannot read " + source);
        }
        for (String f : files) {
            copy(new File(source, f), new File(target, f));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void copyFile(File source, File target) throws IOException {
        // Both streams are closed even when a read or write throws. FileOutputStream truncates an
        // existing target before writing.
        try (
                InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(target)
        ) {
            // read() returns -1 at end of file, which ends the loop. Each pass writes only the
            // bytes read: a 2500-byte file goes out as 1024 + 1024 + 452.
            byte[] buf = new byte[1024];
            int length;
            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFingerPrintAuthHelper.stopAuth();
    }

    @Override
    protected void onDestroy() {
        // The service restart is requested while this context is still valid, before
        // super.onDestroy().
        SecureApplicationService.restart(this);
        super.onDestroy();
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        // Without sensor hardware the switch is hidden rather than disabled.
        fingerlock.setVisibility(View.GONE);
    }

    @Override
    public void onNoFingerPrintRegistered() {
        isFingerprintRegistered = false;
        // Code unchecks the switch here. The isPressed() guard in its listener keeps that from
        // writing the preference.
        fingerlock.setText("Fingerprint\nThere are no finger prints registered on this device. Please register your finger from settings.");
        fingerlock.setVisibility(View.VISIBLE);
        fingerlock.setChecked(false);
    }

    @Override
    public void onBelowMarshmallow() {
        // Below API 23 the switch is hidden as well.
        fingerlock.setVisibility(View.GONE);
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
    }
}
