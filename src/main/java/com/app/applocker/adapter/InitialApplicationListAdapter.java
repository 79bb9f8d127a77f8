/*
 * Builds the list of lockable apps shown at first setup and keeps the lock flags in the app-info
 * table in step with it. The constructor starts a background task. That task deletes table rows
 * for packages no longer installed, shows the installed apps from three fixed package lists
 * (inserting rows for new ones), and records every other launcher app in the table without showing
 * it. The task's post-execute step swaps the loaded list into mItems on the main thread. Binding
 * then shows each item's checkbox and icon, and a user tap on the checkbox writes the islocked
 * column for that package.
 */
package com.app.applocker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.app.applocker.R;
import com.app.applocker.data.DatabaseHelper;
import com.app.applocker.model.AppListInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InitialApplicationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Reassigned from databaseHelper at several points during loading; it is the DAO used for the
	 * queryForAll, create and delete calls.
	 */
	Dao<AppListInfo, Integer> appInfoDao;
	ConnectionSource connectionSource;
	/**
	 * Installer packages are shown under a fixed string resource label instead of their own label.
	 */
	final List<String> installer = Arrays.asList("com.android.packageinstaller",
			"com.google.android.packageinstaller");

	/**
	 * Only packages in this list, the one above or the one below reach the shown list; any other
	 * package is never displayed by this adapter.
	 */
	final List<String> important = Arrays.asList("com.android.vending", "com.android.ic_setting",
			"com.android.settings", "com.android.dialer");

	final List<String> normalApp = Arrays.asList("com.facebook.orca",
			"com.facebook.katana",
			"com.facebook.android",
			"com.google.android.gm",
			"com.whatsapp",
			"com.google.android.youtube",
			"com.instagram.android",
			"com.snapchat.android",
			"com.facebook.lite",
			"com.google.android.apps.plus",
			"com.android.chrome",
			"com.twitter.android");

	private DatabaseHelper databaseHelper = null;
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<AppListInfo> mItems = new ArrayList<>();
	/**
	 * Holds the table rows as re-read after pruning, plus any rows inserted during loading; it is
	 * used only for membership checks before inserting.
	 */
	private ArrayList<AppListInfo> mInitialItems = new ArrayList<>();
	// Filled on the background thread; handed to mItems on the main thread in onPostExecute.
	private ArrayList<AppListInfo> mLoadedItems = new ArrayList<>();

	private OnEventListener mListener;
	private PackageManager packageManager;


	/**
	 * Loading starts right away, so the listener must be non-null before construction because
	 * onPreExecute calls startLoading without a check. Until onPostExecute runs, mItems is empty
	 * and getItemCount returns zero.
	 */
	public InitialApplicationListAdapter(Context context, OnEventListener listener, DatabaseHelper databaseHelper) {

		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.packageManager = context.getPackageManager();
		this.mListener = listener;
		this.databaseHelper = databaseHelper;
		new DbLoaderClass().execute();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.default_application_list_item, parent, false);
		return new DefaultAppListViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
		AppListInfo appInfo = mItems.get(position);
		DefaultAppListViewHolder appViewHolder = (DefaultAppListViewHolder) holder;
		appViewHolder.lockAppCheckbox.setText(appInfo.getAppName());
		// After loading, isLocked reflects the stored column plus any taps made since.
		if (mItems.get(position).isLocked) {
			appViewHolder.lockAppCheckbox.setChecked(true);
		} else {
			appViewHolder.lockAppCheckbox.setChecked(false);
		}

		// A package that is no longer installed leaves app null, and the icon view is hidden
		// rather than binding failing.
		ApplicationInfo app = null;
		try {
			app = packageManager.getApplicationInfo(appInfo.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (app != null) {
			app.loadIcon(packageManager);
		}
		Drawable icon = app != null ? app.loadIcon(packageManager) : null;
		if (icon == null) {
			appViewHolder.appIcon.setVisibility(View.GONE);
		} else {
			appViewHolder.appIcon.setVisibility(View.VISIBLE);
			// The icon is applied as the view's background, not as its image source.
			setBackgroundCompat(appViewHolder.appIcon, icon);
		}

		// A recycled holder still has its old listener while setChecked runs above, so that
		// listener fires with a stale position. The isPressed check lets only a real user tap
		// write, so rebinding never changes the table.
		appViewHolder.lockAppCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isPressed()) {
					// Each branch changes the in-memory flag and then updates islocked for this
					// package name. If the update throws SQLException, it is only printed and the
					// in-memory flag stays changed, so the checkbox and the table can differ until
					// the next load.
					if (isChecked) {
						try {
							mItems.get(position).isLocked = true;
							UpdateBuilder<AppListInfo, Integer> updateBuilder = databaseHelper.getAppInfoDao().updateBuilder();
							updateBuilder.where().eq("package_name", mItems.get(position).packageName);
							updateBuilder.updateColumnValue("islocked", true);
							updateBuilder.update();
							Log.v("TAG", "Locked-->" + mItems.get(position).packageName);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						mItems.get(position).isLocked = false;
						try {
							UpdateBuilder<AppListInfo, Integer> updateBuilder = databaseHelper.getAppInfoDao().updateBuilder();
							updateBuilder.where().eq("package_name", mItems.get(position).packageName);
							updateBuilder.updateColumnValue("islocked", false);
							updateBuilder.update();
							Log.v("TAG", "UnLocked-->" + mItems.get(position).packageName);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void setBackgroundCompat(View v, Drawable bg) {
		// setBackground exists only from API 16 on, so older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			v.setBackgroundDrawable(bg);
		else
			v.setBackground(bg);

	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
	 * All table and PackageManager work therefore happens off the main thread, while mItems
	 * changes only on the main thread.
	 */
	private class DbLoaderClass extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mListener.startLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Any exception from loading is printed and swallowed, so onPostExecute still runs and
			// shows whatever reached mLoadedItems.
			try {
				loadApplicationsIntoList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mListener != null) {
				mListener.onLoadComplete();
			}
			// Runs on the main thread after mLoadedItems was filled in the background, so the
			// RecyclerView sees the new items only from here.
			mItems = mLoadedItems;
			notifyDataSetChanged();
		}
	}


	/**
	 * Makes blocking table and PackageManager calls, so it belongs off the main thread, as the
	 * loader runs it. Order matters: pruning and re-reading come first so membership checks see
	 * only installed packages. Featured apps are handled before launcher apps, so a featured app's
	 * new row is already in mInitialItems and is not inserted twice.
	 */
	public void loadApplicationsIntoList() {
		try {
			appInfoDao = databaseHelper.getAppInfoDao();
			mInitialItems = (ArrayList<AppListInfo>) appInfoDao.queryForAll();
			for (AppListInfo appInfo : mInitialItems) {
				// Each stored package that PackageManager does not find is deleted by package
				// name; a failed delete is printed and the loop moves on to the next row.
				if (!isAppInstalledOrNot(appInfo.getPackageName())) {
					try {
						DeleteBuilder<AppListInfo, Integer> deleteBuilder = databaseHelper.getAppInfoDao().deleteBuilder();
						deleteBuilder.where().eq("package_name", appInfo.getPackageName());
						appInfoDao.delete(deleteBuilder.prepare());
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

			mInitialItems = (ArrayList<AppListInfo>) appInfoDao.queryForAll();
			Log.v("TAG", "Size-->" + mInitialItems.size());

			// Only this step adds to mLoadedItems. Launcher apps found below go into the table and
			// mInitialItems but are not shown.
			addImportantAndSystemApps(mInitialItems);

			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> launcherActivities = packageManager.queryIntentActivities(i, 0);
			AppListInfo launcherApp = null;
			int versionCode = 0;
			String versionName = null;

			for (ResolveInfo ri : launcherActivities) {
				// contains is a substring test, so this app's own package and any package whose
				// name contains it are skipped.
				if (!ri.activityInfo.packageName.contains(mContext.getPackageName())) {
					try {
						appInfoDao = databaseHelper.getAppInfoDao();
						try {
							// If this lookup fails, versionCode and versionName keep the values
							// from the previous launcher entry.
							PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(ri.activityInfo.packageName, 0);
							versionCode = packageInfo.versionCode;
							versionName = packageInfo.versionName;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						launcherApp = new AppListInfo(ri.activityInfo.packageName, ri.loadLabel(packageManager).toString(), true, String.valueOf(versionCode), versionName, 1);
						if (launcherApp != null) {
							// contains relies on AppListInfo.equals, so that method decides what
							// counts as already stored; a matching entry is neither added nor
							// inserted again.
							if (!mInitialItems.contains(launcherApp)) {
								mInitialItems.add(launcherApp);
								appInfoDao.create(launcherApp);
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks every installed application and builds an entry only for packages in the three fixed
	 * lists. Those lists share no package, so at most one branch sets appInfo per package. Each
	 * built entry is appended to mLoadedItems, so the shown order follows
	 * getInstalledApplications.
	 */
	private void addImportantAndSystemApps(ArrayList<AppListInfo> initialItems) {
		List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(0);
		int versionCode = 0;
		String versionName = null;
		AppListInfo appInfo = null;

		for (ApplicationInfo installedApp : installedApps) {
			try {
				try {
					PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(installedApp.packageName, 0);
					versionCode = packageInfo.versionCode;
					versionName = packageInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Installers get the string resource as their name instead of loadLabel.
				if (installer.contains(installedApp.packageName)) {
					appInfoDao = databaseHelper.getAppInfoDao();
					appInfo = new AppListInfo(installedApp.packageName, mContext.getString(R.string.applist_app_pkginstaller), true, String.valueOf(versionCode), versionName, 5);
				}
				if (important.contains(installedApp.packageName)) {
					appInfoDao = databaseHelper.getAppInfoDao();
					appInfo = new AppListInfo(installedApp.packageName, installedApp.loadLabel(packageManager).toString(), true, String.valueOf(versionCode), versionName, 5);
				}
				if (normalApp.contains(installedApp.packageName)) {
					appInfoDao = databaseHelper.getAppInfoDao();
					appInfo = new AppListInfo(installedApp.packageName, installedApp.loadLabel(packageManager).toString(), true, String.valueOf(versionCode), versionName, 1);
				}
				// A featured app already in the table keeps its stored islocked value and is shown
				// from its stored row. A new one is inserted.
				if (appInfo != null) {
					if (initialItems.contains(appInfo)) {
						appInfo = initialItems.get(initialItems.indexOf(appInfo));
						// Writes the stored row's own islocked value back, so a lock choice made
						// earlier survives a reload.
						UpdateBuilder<AppListInfo, Integer> updateBuilder = databaseHelper.getAppInfoDao().updateBuilder();
						updateBuilder.where().eq("package_name", initialItems.get(initialItems.indexOf(appInfo)).packageName);
						updateBuilder.updateColumnValue("islocked", appInfo.isLocked);
						updateBuilder.update();
						mLoadedItems.add(appInfo);
					} else {
						initialItems.add(appInfo);
						appInfoDao.create(appInfo);
						mLoadedItems.add(appInfo);
					}
					// Clearing appInfo keeps this entry from being added again for the next
					// package, which may match no list.
					appInfo = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when getPackageInfo finds the package and false on NameNotFoundException; the
	 * GET_ACTIVITIES flag only shapes the result, which is discarded.
	 */
	private boolean isAppInstalledOrNot(String packageName) {
		PackageManager pm = mContext.getPackageManager();
		boolean isInstalled;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * Caches the checkbox that shows the app name and lock state, and the icon view.
	 */
	public class DefaultAppListViewHolder extends RecyclerView.ViewHolder {

		CheckBox lockAppCheckbox;
		ImageView appIcon;

		public DefaultAppListViewHolder(View itemView) {
			super(itemView);
			lockAppCheckbox = (CheckBox) itemView.findViewById(R.id.lockAppCheckbox);
			appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
		}
	}
}
