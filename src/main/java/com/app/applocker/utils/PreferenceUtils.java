/*
 * Reads and writes the app's default shared preferences, turning each key resource id into its
 * string through the held Context before every lookup. Writes go through one lazily created Editor
 * that the put() overloads share and chain. Nothing is saved until apply() commits the batch
 * asynchronously and drops the editor, so a later put() starts a fresh batch. The class also
 * checks whether a path lies in a vault folder, checks whether a lock credential is set (through
 * SecureApplicationPreferences), and lists storage roots taken from the app's external files
 * directories.
 */
package com.app.applocker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.app.applocker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's default shared preferences, with keys given as string resources. put() calls are
 * collected until apply().
 */
public class PreferenceUtils {

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    public PreferenceUtils(Context context) {
        mContext = context;
        // The package's default preferences file, so every instance of this class sees the same
        // values.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(int keyResId, boolean defValue) {
        return mPrefs.getBoolean(mContext.getString(keyResId), defValue);
    }

    /** The stored text, or null when unset. */
    public String getString(int keyResId) {
        return mPrefs.getString(mContext.getString(keyResId), null);
    }

    public String getString(int keyResId, String defValue) {
        return mPrefs.getString(mContext.getString(keyResId), defValue);
    }

    /** Whether path lies in the vault's folder (Images or Videos) under the storage path. */
    public boolean isInVault(String path, String folder) {
        // Appending "/" keeps a sibling such as Images2 from matching Images, and the folder path
        // itself does not match either; e.g. storage path /sdcard/Vault with folder Images gives
        // the prefix /sdcard/Vault/Images/.
        return path.startsWith(new File(getString(R.string.pref_def_storage_path), folder).getPath() + "/");
    }

    public int getInteger(int keyResId, int defValue) {
        return mPrefs.getInt(mContext.getString(keyResId), defValue);
    }

    /**
     * Created on the first put() and reused until apply(), so every put in a chain lands in the
     * same batch.
     */
    private SharedPreferences.Editor editor() {
        if (mEditor == null) {
            mEditor = mPrefs.edit();
        }
        return mEditor;
    }

    public PreferenceUtils put(int keyResId, boolean value) {
        editor().putBoolean(mContext.getString(keyResId), value);
        return this;
    }

    public PreferenceUtils put(int keyResId, String value) {
        editor().putString(mContext.getString(keyResId), value);
        return this;
    }

    public PreferenceUtils put(int keyResId, int value) {
        editor().putInt(mContext.getString(keyResId), value);
        return this;
    }

    /**
     * Does nothing when nothing was put. Clearing mEditor afterwards makes the next put() open a
     * new editor instead of reusing one already applied.
     */
    public void apply() {
        if (mEditor != null) {
            mEditor.apply();
            mEditor = null;
        }
    }

    /**
     * True when no app-lock credential of the current lock type is stored (the calculator
     * password does not count).
     */
    public boolean isCurrentPasswordEmpty() {
        // Reads a fresh snapshot of the lock settings, so the answer follows the stored lock type:
        // the pattern type checks the pattern, and any other type checks the password.
        SecureApplicationPreferences prefs = new SecureApplicationPreferences(mContext);
        if (prefs.type == SecureApplicationPreferences.TYPE_PATTERN) {
            return TextUtils.isEmpty(prefs.pattern);
        }
        return TextUtils.isEmpty(prefs.password);
    }

    /**
     * Storage roots, the primary external storage first (when includePrimary), then removable
     * ones. Never empty.
     */
    public static ArrayList<String> getSdCardPaths(Context context, boolean includePrimary) {
        ArrayList<String> paths = new ArrayList<>();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (includePrimary) {
            paths.add(primary);
        }
        // The first app files directory lies on the primary storage, the others on removable ones.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Starts at 1 to skip the primary entry; null entries stand for storage that is not
        // available right now and are passed over.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            // Cuts off the app-specific suffix to get the volume root, e.g.
            // /storage/ABCD-1234/Android/data/pkg/files gives /storage/ABCD-1234; a path without
            // the suffix, or one starting with it, is kept whole.
            int index = path.indexOf("/Android/data");
            String root = index > 0 ? path.substring(0, index) : path;
            // Skips a root that is already listed, such as the primary one.
            if (!paths.contains(root)) {
                paths.add(root);
            }
        }
        // Keeps the result non-empty even when includePrimary is false and no removable storage is
        // mounted.
        if (paths.isEmpty()) {
            paths.add(primary);
        }
        return paths;
    }
}
