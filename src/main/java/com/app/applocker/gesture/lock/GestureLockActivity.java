/*
 * Lock screen where the user draws a pattern that is matched against gesture.txt. A top prediction
 * scoring 4 or more stores Lock=True in the pref preferences and opens MainActivity for a result,
 * and that result's RESULT_OK closes this screen with RESULT_OK. A mismatch shakes the dot icon,
 * may vibrate, counts the attempt and schedules an ImageCapture launch once camera permission is
 * granted. A banner row is filled from the database's banner data, and a popup menu offers a
 * forgot-password request that posts the stored email and saved image file. The lifecycle
 * callbacks reset and then check isCorrectPasswordEntered, so leaving without a match writes
 * Lock=False.
 */
package com.app.applocker.gesture.lock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.R;
import com.app.applocker.applock.imageloader.ImageLoader;
import com.app.applocker.applock.photovault.ImageCapture;
import com.app.applocker.applock.photovault.MainActivity;
import com.app.applocker.applock.utils.ConnectionDetector;
import com.app.applocker.applock.utils.DataBaseNew;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.utils.Utility;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

public class GestureLockActivity extends Activity {

    GestureLibrary mLibrary;
    GestureOverlayView gestures;
    LinearLayout rootview;
    TextView messageText;
    ImageView ivpopup, img_dot,app_icon;
    Drawable icon;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Counts failed attempts. Each mismatch increments it, and launching a capture resets it to 0,
     * whether the launch comes from the delayed task or from the permission callback.
     */
    int passwordTry = 0;
    /**
     * bannerPackageName comes from the banner cursor and builds the store link. lockedPackageName
     * comes from the optional Packagename extra and stays null without it; only the
     * permission-callback path uses it.
     */
    String bannerPackageName,lockedPackageName;
    /**
     * onStart clears this flag, a match sets it, and onStop reads it to decide whether to write
     * Lock=False.
     */
    Boolean isCorrectPasswordEntered = false;
    RelativeLayout lay_banner;
    TextView tvappname, tvdesc;
    private ImageLoader mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesturelockactivity);
        try {
            lay_banner = (RelativeLayout) findViewById(R.id.lay_banner);
            tvappname = (TextView) findViewById(R.id.tvappname);
            tvdesc = (TextView) findViewById(R.id.tvdesc);
            app_icon = (ImageView) findViewById(R.id.app_icon);
            lay_banner.setVisibility(View.VISIBLE);

            mLoader = new ImageLoader(getApplicationContext());
            cd = new ConnectionDetector(this);
            // Connectivity is sampled once here, and onForgotPassword relies on this snapshot
            // instead of checking again.
            isInternetPresent = cd.isConnectingToInternet();
            rootview = (LinearLayout) findViewById(R.id.rootview);

            Bitmap backgroundBitmap;
            if (!Utils
                    .getFromUserDefaults(GestureLockActivity.this,
                            "valid_background").equals("")) {

                BitmapDrawable background = new BitmapDrawable(stringToBitmap(Utils
                        .getFromUserDefaults(getApplicationContext(),
                                "valid_background")));

                backgroundBitmap = background.getBitmap();
            } else {
                backgroundBitmap = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.background1);
            }

            rootview.setBackgroundDrawable(GestureConstant
                    .createBlurredDrawable(backgroundBitmap, 25f,
                            GestureLockActivity.this));
            messageText = (TextView) findViewById(R.id.pl_message_text);
            ivpopup = (ImageView) findViewById(R.id.ivpopup);
            img_dot = (ImageView) findViewById(R.id.img_dot);
            ivpopup.setOnClickListener(popupClickListener);
            messageText.setText(R.string.pl_draw_pattern_to_unlock);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                lockedPackageName = extras.getString("Packagename");
            }
            try {
                // The dot shows this app's own icon, not the locked package's icon.
                icon = getPackageManager().getApplicationIcon(getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            img_dot.setImageDrawable(icon);

            // The task is posted to the main looper, so it runs on the UI thread after onCreate
            // returns and can update the banner views directly.
            new Handler().postDelayed(loadBannerTask, 100);

            bannerClick();
            gestures = (GestureOverlayView) findViewById(R.id.gestures);
            gestures.addOnGesturePerformedListener(handleGestureListener);
            gestures.setGestureStrokeAngleThreshold(90f);
            mLibrary = GestureLibraries.fromFile(getFilesDir() + "/gesture.txt");
            mLibrary.load();
            AdView mAdView = (AdView) findViewById(R.id.adView);
            Utility.loadAd(GestureLockActivity.this, mAdView);
        } catch (Exception ex) {

        }
    }

    /**
     * Cleared on every start so that a match from an earlier visit does not carry over into this
     * one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isCorrectPasswordEntered = false;
    }

    /**
     * Leaving the screen without a match, including moving to the background, stores Lock=False.
     * After a match the flag is true, so launching MainActivity does not trigger this write.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isCorrectPasswordEntered) {
            savePreference("Lock", "False");
        }
    }

    protected void bannerClick() {
        lay_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store page is built from bannerPackageName, which loadBannerTask sets once
                // the banner query has run.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + bannerPackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    private GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onGesturePerformed(GestureOverlayView view, Gesture gesture) {

            ArrayList<Prediction> predictions = mLibrary.recognize(gesture);

            if (predictions.size() > 0) {
                Prediction prediction = predictions.get(0);
                // Lock=True must be written and the flag set before MainActivity starts, so the
                // onStop that follows does not overwrite the value with False. Both version
                // branches launch the same intent with request code 1, which onActivityResult
                // checks.
                if (prediction.score >= 4f) {
                    savePreference("Lock", "True");
                    isCorrectPasswordEntered = true;
                    if (Build.VERSION.SDK_INT >= 21) {
                        Intent intent = new Intent(GestureLockActivity.this, MainActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(GestureLockActivity.this, MainActivity.class);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Enter correct password",
                            Toast.LENGTH_SHORT).show();
                    Animation shake = AnimationUtils.loadAnimation(
                            GestureLockActivity.this, R.anim.shake);
                    findViewById(R.id.img_dot).startAnimation(shake);
                    // Vibration needs the Vibrate preference to equal "yes" in any letter case.
                    // The "0" default from getPreference leaves vibration off.
                    if (getPreference("Vibrate").equalsIgnoreCase("Yes")) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(200);
                    }
                    // Each mismatch schedules its own delayed task. The first task to run with
                    // permission resets this counter, so later tasks from the same burst do
                    // nothing.
                    passwordTry++;
                    // after a failed attempt, take an intruder photo if the camera is allowed
                    new Handler().postDelayed(intruderPhotoTask, 200);

                }
            }
        }
    };

    /**
     * When permission is missing, isCameraPermissionGranted requests it and returns false, which
     * leaves passwordTry set so onRequestPermissionsResult can launch the capture instead. This
     * path passes this app's package name as the package extra, whereas the permission path passes
     * lockedPackageName.
     */
    private Runnable intruderPhotoTask = new Runnable() {

        public void run() {
            if (isCameraPermissionGranted()) {
                if (passwordTry >= 1) {
                    passwordTry = 0;
                    Intent i = new Intent(GestureLockActivity.this, ImageCapture.class);
                    i.putExtra("package", getPackageName());
                    startActivity(i);
                }
            }
        }
    };
    /**
     * Walks every cursor row, but each pass overwrites the same views, so the last row is what
     * stays on screen. Columns 1 to 4 supply the package, the title, the image source for
     * ImageLoader, and the description with ^ turned back into apostrophes. The cursor and
     * database are closed whether or not any rows were found.
     */
    private Runnable loadBannerTask = new Runnable() {

        public void run() {
            DataBaseNew db = new DataBaseNew(getApplicationContext());
            db.open();
            Cursor c = db.getBannerAddData();
            Log.e("cursur count", "" + c.getCount());

            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        bannerPackageName = c.getString(1);
                        tvappname.setText(c.getString(2));
                        tvdesc.setText(c.getString(4).replace("^", "'"));
                        mLoader.displayImage(c.getString(3), app_icon);
                    } while (c.moveToNext());

                }
            }
            c.close();
            db.close();
        }
    };
    View.OnClickListener popupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivpopup:
                    showFilterPopup(v);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Reads from the same pref file that savePreference writes to. A missing key returns "0".
     */
    private String getPreference(String key) {
        SharedPreferences pre = getSharedPreferences("pref",
                MODE_PRIVATE);
        return pre.getString(key, "0");
    }

    public static Bitmap stringToBitmap(String encodedString) {
        Bitmap bitmap;
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
                    encodeByte.length);

        } catch (Exception e) {
            e.getMessage();
            return null;
        }
        return bitmap;
    }

    /**
     * commit writes synchronously, so the value is stored before the caller continues, for example
     * before onStop returns.
     */
    private void savePreference(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Only menu_keyword is handled, and it returns true to consume the click. Every other item
     * returns false.
     */
    @TargetApi(11)
    private void showFilterPopup(View v) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(
                getApplicationContext(), R.style.YourActionBarWidget);
        final PopupMenu popup = new PopupMenu(ctw, v);
        popup.getMenuInflater().inflate(R.menu.menu_popup_pattern,
                popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.menu_keyword:
                        onForgotPassword();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Uses the connectivity snapshot taken in onCreate, so a connection that changes after the
     * screen opens is not seen here.
     */
    protected void onForgotPassword() {
        if (isInternetPresent) {
            sendPasswordEmail();
        } else {
            Toast.makeText(this, "Please Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a multipart POST from the stored valid_email, a fixed password field, and the file
     * named by file_name in the files directory, which the confirm step writes as MyFile.png.
     * RequestParams.put with a File throws FileNotFoundException when the file does not exist. The
     * catch logs that, and the request is then sent without image1.
     */
    public void sendPasswordEmail() {
        RequestParams params = new RequestParams();
        params.put("email", Utils.getFromUserDefaults(getApplicationContext(),
                "valid_email"));
        params.put("password", "1234");
        Log.e("file name", Utils.getFromUserDefaults(getApplicationContext(),
                "file_name"));
        try {
            File photo = new File(getFilesDir() + "/"
                    + Utils.getFromUserDefaults(getApplicationContext(),
                    "file_name"));

            if (photo != null) {
                Log.e("file absolute path", "" + photo.getAbsolutePath());
                params.put("image1", photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("params", "" + params.toString());

        AsyncHttpClient client = new AsyncHttpClient();
        // The client times out after 6000 ms. SendPasswordResponseHandler reports the outcome as a
        // toast.
        client.setTimeout(6000);
        client.post(
                "https://photovault.example/email/index.php/email/send_email",params,
                new SendPasswordResponseHandler());

    }

    /**
     * Uses the string-content callbacks of AsyncHttpResponseHandler. onSuccess toasts a
     * confirmation and onFailure toasts a retry message; the other overrides only log or pass
     * through to the base class.
     */
    private class SendPasswordResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
            Log.e("data category wise", "" + content);
            Toast.makeText(getApplicationContext(),
                    "Your password sent to your email", Toast.LENGTH_SHORT)
                    .show();

        }

        @Override
        public void onProgress(int position, int length) {
            super.onProgress(position, length);
            Log.e("progress", "" + position);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            Toast.makeText(getApplicationContext(), "Password could not be sent, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the permission at run time only on API 23 and above; older versions grant it at
     * install, so it returns true. When the permission is missing it also sends a request with
     * code 1, so the caller gets false now and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard","Permission is granted");
                return true;
            } else {
                Log.v("sdcard","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
                return false;}
        }
        else {
            Log.v("sdcard","Permission is granted");
            return true;
        }
    }
    /**
     * Launches the pending capture only when the first result is granted and the request code is
     * 1. The passwordTry check stops a second launch if the delayed task has already run and reset
     * the counter.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("result", "Permission: "+permissions[0]+ "was "+grantResults[0]);
            //resume tasks needing this permission
            if (requestCode == 1) {
                if (passwordTry >= 1) {
                    passwordTry = 0;
                    Intent i = new Intent(GestureLockActivity.this, ImageCapture.class);
                    i.putExtra("package", lockedPackageName);
                    startActivity(i);
                }
            }
        }

    }
    /**
     * Request code 1 belongs to the MainActivity launched after a match. Its RESULT_OK closes the
     * lock screen with RESULT_OK, and any other result leaves the lock screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
