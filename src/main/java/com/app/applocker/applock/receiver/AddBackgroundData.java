/*
 * A broadcast receiver that, when the device has a connection, downloads a theme list from the URL
 * held in the app_theme string resource. The HTTP call is asynchronous. AppThemeResponseHandler
 * parses the body with Gson into AppThemeInfo and sets IS_DATAADDED to "1" on any successful
 * response. It then inserts each entry whose Id is not yet stored and, if at least one was
 * inserted, broadcasts to onNotificationReceiver.
 */
package com.app.applocker.applock.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.app.applocker.R;
import com.app.applocker.applock.object.AppThemeInfo;
import com.app.applocker.applock.utils.ConnectionDetector;
import com.app.applocker.applock.utils.Constant;
import com.app.applocker.applock.utils.DataBaseNew;
import com.app.applocker.applock.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AddBackgroundData extends BroadcastReceiver {

	Context mContext;
	Intent intent;
	Intent pwdIntent = null;
	ActivityManager mActivityManager;
	String mPackageName;
	ActivityManager activityManager;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	AppThemeInfo appThemeInfo;

	int[] Imageid = { R.drawable.img_plus, R.drawable.background1,
			R.drawable.background2, R.drawable.background3,
			R.drawable.background4, R.drawable.background5,
			R.drawable.background6, R.drawable.background7,
			R.drawable.background8, R.drawable.background9,
			R.drawable.background10, R.drawable.background11,
			R.drawable.background12, R.drawable.background13,
			R.drawable.background14, R.drawable.background15 };

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is kept in a field because the response handler runs later and reads
		// mContext.
		mContext = context;		
		cd = new ConnectionDetector(mContext);
		isInternetPresent = cd.isConnectingToInternet();
		// With no connection the broadcast is ignored and no request is made.
		if (isInternetPresent) {
			Log.e("service", "Started");
				getAppTheme();
			}


	}

	private void getAppTheme() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is given in milliseconds, so 60000 is 60 seconds.
		client.setTimeout(60000);
		client.get(mContext.getString(R.string.app_theme), params,
				new AppThemeResponseHandler());
	}

	class AppThemeResponseHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			Log.e("response", "" + content);
			// This flag is written before parsing, so it becomes "1" even when the body then
			// proves empty or malformed.
			Utils.saveToUserDefaults(mContext, Constant.IS_DATAADDED, "1");

			try {
				appThemeInfo = new Gson().fromJson(new String(content),
						AppThemeInfo.class);
			} catch (JsonSyntaxException e) {
				appThemeInfo = null;
			}
			// An empty or malformed body, or one without the list, stores nothing.
			if (appThemeInfo == null || appThemeInfo.listdata == null) {
				return;
			}
			
			DataBaseNew db = new DataBaseNew(mContext);
			boolean added = false;
			for (int i = 0; i < appThemeInfo.listdata.size(); i++) {

				db.open();
				// An entry whose Id is already stored is skipped, so repeated broadcasts add no
				// second row for the same Id.
				Cursor c = db.checkForUniqueRecord(appThemeInfo.listdata.get(i).Id);
				if (c.getCount() > 0) {
				} else {
					Log.e("Banner data", "" + appThemeInfo.listdata.get(i).Title);
					// Single quotes in Description are replaced by ^ before the text is stored.
					db.insertBanner(appThemeInfo.listdata.get(i).Id,
									appThemeInfo.listdata.get(i).Title,
									appThemeInfo.listdata.get(i).Icon,
									appThemeInfo.listdata.get(i).Description
											.replace("'", "^"));
					// added is true once at least one entry is new, and it alone decides whether
					// the notification broadcast below is sent.
					added = true;

				}
				c.close();

				
			}
			db.close();
			// New themes arrived: onNotificationReceiver offers them to the user.
			if (added) {
				mContext.sendBroadcast(new Intent(mContext, onNotificationReceiver.class));
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}

}
