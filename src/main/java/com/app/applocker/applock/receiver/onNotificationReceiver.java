/*
 * Posts a notification offering a new theme, but only when the stored IS_SERVICE_RUNNING value is
 * not 1 and the foreground task's top activity belongs to another package. The top task is read
 * with ActivityManager.getRunningTasks(1). generateNotification builds anything only when postFlag
 * is "1", and onReceive passes "1" only in the other-package branch, so while this app is in front
 * it just logs.
 */
package com.app.applocker.applock.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.app.applocker.LaunchActivity;
import com.app.applocker.R;
import com.app.applocker.applock.utils.Constant;
import com.app.applocker.applock.utils.Utils;

import java.util.List;

public class onNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if( Utils.getIntegerFromUserDefaults(context,
				Constant.IS_SERVICE_RUNNING)!=1)
		{
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			// The first in the list of RunningTasks is always the foreground
			// task.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			// An empty list (no task of this app) means that another app is in front.
			ComponentName componentInfo = taskInfo.isEmpty() ? new ComponentName("", "")
					: taskInfo.get(0).topActivity;

			Log.d("current task :",
					"CURRENT Activity ::"
							+ componentInfo.getClass()
									.getSimpleName());

			// The package of the top activity is compared with this app's package, ignoring case.
			// The empty ComponentName used for an empty task list never matches, so that case
			// takes the notifying branch.
			if (componentInfo.getPackageName().equalsIgnoreCase(
					context.getPackageName())) {

				Log.e("notification", "i got notifcation");
				// postFlag is empty here, so generateNotification returns without posting
				// anything.
				generateNotification(context, "Secret Applock",
						"Try With New Theme", "", "");

			} else {
				generateNotification(context, "Secret Applock",
						"Try With New Theme", "", "1");
				Log.e("notification", "i got notifcation");
			}
			
		}

	}

	private static void generateNotification(Context ctx, String title,
			String message, String type, String postFlag) {

		// The title and type parameters are unused, and the shown title is always app_name.
		if (postFlag.equals("1")) {

			Log.e("notification", "true");

			NotificationManager notificationManager = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent(ctx, LaunchActivity.class);
			// CLEAR_TOP with SINGLE_TOP makes a tap reuse an existing LaunchActivity in the task,
			// clearing the activities above it and delivering the intent to it instead of creating
			// a new one.
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// With request code 0 and FLAG_UPDATE_CURRENT, every post reuses the same
			// PendingIntent and updates its extras rather than creating another one.
			PendingIntent contentIntent = PendingIntent
					.getActivity(ctx, 0, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new NotificationCompat.Builder(ctx)
					.setSmallIcon(R.drawable.icon_notification)
					.setContentTitle(ctx.getResources().getString(R.string.app_name))
					.setContentText(message).setContentIntent(contentIntent).build();

			// FLAG_AUTO_CANCEL removes the notification once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The notification ID is fixed, so a later post replaces this notification instead of
			// adding a second one.
			notificationManager.notify(3584, notification);
		}
	}
}
