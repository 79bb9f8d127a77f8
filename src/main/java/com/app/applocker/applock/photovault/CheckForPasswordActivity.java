/*
 * Gates entry behind a stored password: as the user types, the field is compared with the saved
 * password once the lengths match, and a match opens either the main screen or the settings
 * screen, depending on how this activity was launched. A wrong match shakes the dot, may vibrate,
 * counts the try and schedules a task that opens the intruder capture screen once camera
 * permission is held. The "Lock" preference is shared state: it is set to "True" on a correct
 * login-path entry and reset to "False" in onStop unless a correct entry happened since onStart.
 * The screen also shows a stored background, a banner from the local database, an optional
 * interstitial ad and a way to email the stored password.
 */
package com.app.applocker.applock.photovault;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.R;
import com.app.applocker.applock.gcm.ToastAdListener;
import com.app.applocker.applock.imageloader.ImageLoader;
import com.app.applocker.applock.utils.AlertMessages;
import com.app.applocker.applock.utils.ConnectionDetector;
import com.app.applocker.applock.utils.DataBaseNew;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.utils.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Random;

// Main password activity
public class CheckForPasswordActivity extends Activity {
    String passcode = "";
    TextView lout_forgot_password;
    ImageView ivpopup;
    /**
     * Read from the "is_frm_login" extra in onCreate; it picks the layout variant and whether a
     * correct password leads to MainActivity or SettingTabActivity.
     */
    private boolean isFromLoginActivity = false;
    EditText enterpass;
    LinearLayout lout_main_passcode, lay_header;
    String url = "https://mailer.example/email/index.php/email/send_email/";
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    AlertMessages message;
    /**
     * Set only by a correct entry on the login path and cleared in onStart; onStop checks it to
     * decide whether "Lock" is reset to "False".
     */
    Boolean isCorrectPasswordEntered = false;
    ImageView img_dot;
    Drawable icon;
    String lockedPackageName;
    private InterstitialAd interstitialAds;
    /**
     * Counts wrong entries since the last capture; both capture paths launch ImageCapture only
     * when this is at least one, and reset it to zero first.
     */
    int passwordTry = 0;
    TextView tvappname, tvdesc;
    ImageView app_icon;
    RelativeLayout lay_banner;
    private ImageLoader mLoader;
    /**
     * Holds the package of the last banner row loaded, used to build the store link when the
     * banner is tapped.
     */
    String bannerPackageName;

    /**
     * Posted 200 ms after each wrong entry. If several wrong entries land within that window, the
     * first run resets passwordTry to zero, so the later queued runs find zero and start nothing.
     * When permission is missing, the check requests it, and onRequestPermissionsResult carries on
     * from there.
     */
    private Runnable intruderPhotoTask = new Runnable() {
        public void run() {
            if (isCameraPermissionGranted()) {
                if (passwordTry >= 1) {
                    passwordTry = 0;
                    Intent i = new Intent(CheckForPasswordActivity.this, ImageCapture.class);
                    i.putExtra("package", getPackageName());
                    startActivity(i);
                }
            }
        }
    };
    /**
     * Never reset, so after the first press every later back press leaves the screen.
     */
    int backPressCount = 0;

    /**
     * Walks every banner row but keeps overwriting the same views and bannerPackageName, so the
     * last row in the cursor is the one shown. Columns 1 to 4 are read as package, name, image
     * source and description, with "^" in the description turned into "'".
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to false, so a plain launch without the extra takes the settings path.
        isFromLoginActivity = intent.getBooleanExtra("is_frm_login", false);
        setContentView(R.layout.activity_checkforpassword);
        img_dot = (ImageView) findViewById(R.id.img_dot);
        lay_header = (LinearLayout) findViewById(R.id.lay_header);
        app_icon = (ImageView) findViewById(R.id.app_icon);
        tvappname = (TextView) findViewById(R.id.tvappname);
        ivpopup = (ImageView) findViewById(R.id.ivpopup);
        tvdesc = (TextView) findViewById(R.id.tvdesc);
        lay_banner = (RelativeLayout) findViewById(R.id.lay_banner);


        lout_forgot_password = (TextView) findViewById(R.id.lout_forgot_password);
        mLoader = new ImageLoader(getApplicationContext());

        // On API 11 and above the popup icon offers the forgot-password action. Below that,
        // PopupMenu is unavailable, so a plain text link is shown instead. Both end in
        // sendPasswordEmail.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ivpopup.setVisibility(View.VISIBLE);
            lout_forgot_password.setVisibility(View.GONE);
        } else {
            ivpopup.setVisibility(View.GONE);
            lout_forgot_password.setVisibility(View.VISIBLE);
        }

        lout_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isInternetPresent is captured once in init, so this reflects connectivity at
                // creation time, not at the moment of the click.
                if (isInternetPresent) {
                    sendPasswordEmail();
                } else {
                    message.showCustomMessage("Please check your internet connection!!!");
                }
            }
        });

        // Login-path variant: the header is hidden and the dot shows this app's own icon.
        // lockedPackageName is read only here.
        if (isFromLoginActivity) {
            lay_header.setVisibility(View.GONE);
            img_dot.setVisibility(View.VISIBLE);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                lockedPackageName = extras.getString("Packagename");
            }

            try {

                icon = getPackageManager().getApplicationIcon(getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            img_dot.setImageDrawable(icon);
        }
        // Must run before the background is set below, because init assigns lout_main_passcode.
        init();


        // A non-empty "valid_background" is treated as a Base64 image; otherwise the bundled
        // background1 drawable is used.
        if (!Utils.getFromUserDefaults(CheckForPasswordActivity.this, "valid_background").equals("")) {
            BitmapDrawable background = new BitmapDrawable(stringToBitmap(Utils.getFromUserDefaults(getApplicationContext(), "valid_background")));
            lout_main_passcode.setBackgroundDrawable(background);
        } else {
            lout_main_passcode.setBackgroundResource(R.drawable.background1);

        }

        // The banner is filled 100 ms later on the main thread, after the layout and mLoader
        // exist.
        new Handler().postDelayed(loadBannerTask, 100);


        Random rand = new Random();

        // nextInt(3) yields 0, 1 or 2, so the interstitial is requested on roughly one launch in
        // three.
        int n = rand.nextInt(3);


        Log.e("newactvitiy", "newactivity" + n);


        if (n == 2) {
            firsttimeloadad();
        }
        AdView adView = (AdView) this.findViewById(R.id.adView);
        Utility.loadAd(CheckForPasswordActivity.this, adView);
    }

    /**
     * Decodes Base64 text to bytes and then to a Bitmap. Any exception during decoding makes it
     * return null rather than throw.
     */
    public static Bitmap stringToBitmap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Wires the connection check, the alert helper, the banner and popup clicks, and the password
     * watcher; onCreate calls it after the main views are found.
     */
    public void init() {
        cd = new ConnectionDetector(CheckForPasswordActivity.this);
        isInternetPresent = cd.isConnectingToInternet();

        message = new AlertMessages(this);
        lout_main_passcode = (LinearLayout) findViewById(R.id.lout_main_passcode);
        enterpass = (EditText) findViewById(R.id.enterpass);
        lay_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + bannerPackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        ivpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterPopup(view);
            }
        });


        enterpass.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The comparison only runs when the typed length equals the stored password's length.
            // For stored "1234", typing "123" does nothing, and the fourth character triggers the
            // check. Because the field is not cleared on a miss, extra characters change the
            // length, and no new check happens until the length matches again.
            public void afterTextChanged(Editable s) {

                if (s.length() == (Utils.getFromUserDefaults(CheckForPasswordActivity.this, "valid_password")).length()) {
                    if (enterpass.getText().toString().equals(Utils.getFromUserDefaults(CheckForPasswordActivity.this, "valid_password"))) {
                        if (isFromLoginActivity) {
                            savePreference("Lock", "True");
                            isCorrectPasswordEntered = true;
                            Intent intent = new Intent(CheckForPasswordActivity.this, MainActivity.class);
                            // Request code 1 is the one onActivityResult acts on; code 3 for
                            // settings is ignored there.
                            startActivityForResult(intent, 1);


                        } else {
                            Intent intent = new Intent(CheckForPasswordActivity.this, SettingTabActivity.class);
                            startActivityForResult(intent, 3);


                        }

                    } else {
                        Toast.makeText(CheckForPasswordActivity.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                        Animation shake = AnimationUtils.loadAnimation(CheckForPasswordActivity.this, R.anim.shake);
                        findViewById(R.id.img_dot).startAnimation(shake);

                        // getPreference falls back to "0", so vibration happens only when
                        // "Vibrate" was explicitly stored as "Yes".
                        if (getPreference("Vibrate").equalsIgnoreCase("Yes")) {
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(200);
                        }

                        passwordTry = passwordTry + 1;

                        new Handler().postDelayed(intruderPhotoTask, 200);
                    }
                }
            }
        });

    }

    /**
     * Reads from the same "pref" file that savePreference writes, returning "0" when the key is
     * absent.
     */
    private String getPreference(String key) {
        SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sp.getString(key, "0");
    }

    @Override
    public void onBackPressed() {

        backPressCount++;
        // The first press only warns. From the second press on, the activity finishes and the home
        // screen is brought forward with a new-task intent.
        if (backPressCount < 2) {
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the flag at each start, so a correct entry counts only for the visit in which it
        // happened.
        isCorrectPasswordEntered = false;


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop without a correct login-path entry, including leaving to home or another app,
        // writes "Lock" as "False".
        if (!isCorrectPasswordEntered) {
            savePreference("Lock", "False");
        }
    }

    /**
     * commit writes synchronously, so the value is stored before onStop returns.
     */
    private void savePreference(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void sendPasswordEmail() {
        // RequestParams is used as a way to add parameters.
        // Once all parameters are set the information is passed to the AsyncHttpClient.
        RequestParams params = new RequestParams();

        // Sends the stored email and password as form fields, with a 6000 ms timeout; the outcome
        // is reported only through the handler's messages.
        params.put("email", Utils.getFromUserDefaults(getApplicationContext(), "valid_email"));
        params.put("password", Utils.getFromUserDefaults(getApplicationContext(), "valid_password"));

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(6000);
        client.post(url, params, new SendPasswordResponseHandler());
    }

    /**
     * Callbacks run on the UI thread via the library, so the alert helper can be called directly
     * from them.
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
            message.showCustomMessage("Please Check Your Email");

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            message.showCustomMessage("Password could not be sent, please try again");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When MainActivity, started with code 1, returns OK, this screen passes OK to its own
        // caller and closes.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showFilterPopup(View v) {
        // The theme wrapper styles the popup; only the menu_keyword item is handled, and every
        // other item returns false.
        Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.YourActionBarWidget);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_keyword:
                        if (isInternetPresent) {
                            sendPasswordEmail();
                        } else {
                            message.showCustomMessage("Please check your internet connection!!!");
                        }
                        return true;
                    default:
                        return false;
                }
            }

        });
        popup.show();

    }

    /**
     * On API 23 and above a missing permission triggers a request with code 1 and returns false,
     * so the caller skips capture for now. Below 23 the result is always true.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                return true;
            } else {

                Log.v("sdcard", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("sdcard", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, skips everything. On a grant,
        // capture runs here with lockedPackageName as the "package" extra.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("result", "Permission: " + permissions[0] + "was " + grantResults[0]);
            //resume tasks needing this permission
            if (requestCode == 1) {
                if (passwordTry >= 1) {
                    passwordTry = 0;
                    Intent i = new Intent(CheckForPasswordActivity.this, ImageCapture.class);
                    i.putExtra("package", lockedPackageName);
                    startActivity(i);
                }
            }


        }
    }

    /**
     * Loads an interstitial and shows it from onAdLoaded as soon as it is ready. A failed load
     * only passes through to ToastAdListener.
     */
    public void firsttimeloadad() {

        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAds.loadAd(adRequest);
        interstitialAds.setAdListener(new ToastAdListener(this.getApplicationContext()) {
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }
}
