/*
 * Shows a four-digit PIN keypad that opens MainActivity when the typed code matches the stored
 * "pin" user default. Every key press changes the passcode field and then calls fillDots, which
 * redraws the four dot indicators. When four digits are entered, fillDots checks the code: a match
 * records "Lock" = "True" and starts MainActivity for a result, while a mismatch shakes the
 * layout, may vibrate, clears the entry and may open ImageCapture. The flag
 * isCorrectPasswordEntered is reset in onStart and read in onStop, so leaving the screen without a
 * correct PIN stores "Lock" = "False". A forgot-PIN action posts the stored email and PIN to a
 * mail endpoint, and a banner row read from the local database links to a store listing.
 */
package com.app.applocker.applock.photovault;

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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.R;
import com.app.applocker.applock.imageloader.ImageLoader;
import com.app.applocker.applock.utils.AlertMessages;
import com.app.applocker.applock.utils.ConnectionDetector;
import com.app.applocker.applock.utils.DataBaseNew;
import com.app.applocker.applock.utils.Utils;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Random;

/**
 * Lock-screen activity whose state is the typed passcode plus counters for wrong tries and back
 * presses; all of it lives only as long as this instance.
 */
public class NewActivity1 extends Activity {
    /**
     * Filled from the "Packagename" extra, and stays null when the launching intent carries no
     * extras.
     */
    String lockedPackageName;
    RelativeLayout lout_numback, lout_clear, lay_banner;
    RelativeLayout lout_num1, lout_num2, lout_num3,
            lout_num4, lout_num5, lout_num6,
            lout_num7, lout_num8, lout_num9,
            lout_num0, lout_main_passcode, lout_forgot_pass;
    /**
     * These static fields are declared here but no code in this class assigns or reads them.
     */
    public static String email, name, acc_type, DeviceId, package_name, track_country;
    /**
     * Holds zero to four digit characters; the digit listeners never let it grow past four.
     */
    String passcode = "";
    ImageView img_dot, img_dot1, img_dot2, img_dot3, img_dot4, app_icon, ivpopup;
    AlertMessages message;
    /**
     * Endpoint that sendPasswordEmail posts the stored email and PIN to.
     */
    String url = "https://mail-service.example/email/index.php/email/send_email";
    /**
     * Read only once, in onCreate, so both forgot-PIN paths see the connection state from when the
     * screen was created.
     */
    Boolean isInternetPresent = false;
    AsyncTask<Void, Void, Void> mRegisterTask;
    TextView lout_forgot_password, tvappname, tvdesc;
    ConnectionDetector cd;
    /**
     * Set only after a correct PIN, and cleared again in onStart; onStop reads it to decide
     * whether to record the screen as unlocked.
     */
    Boolean isCorrectPasswordEntered = false;
    /**
     * Counts wrong four-digit entries; it goes back to 0 whenever an ImageCapture launch is
     * triggered.
     */
    int passwordTry = 0;
    /**
     * Only ever incremented and never reset here, so every back press after the first leaves the
     * screen.
     */
    int backPressCount = 0;
    Drawable icon;
    private InterstitialAd interstitialAds;
    private ImageLoader mLoader;
    String bannerPackageName;


    /**
     * Views must be bound before setButtonBackground and setClickListeners run, because both
     * dereference these fields directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        // The random value in 0..3 is used only in the log line below.
        int n = new Random().nextInt(4);
        Log.e("newactvitiy", "newactivity" + n);
        mLoader = new ImageLoader(getApplicationContext());
        cd = new ConnectionDetector(this);
        // The result is cached in isInternetPresent and not refreshed while the activity is alive.
        isInternetPresent = cd.isConnectingToInternet();
        ivpopup = (ImageView) findViewById(R.id.ivpopup);
        lout_num1 = (RelativeLayout) findViewById(R.id.rel_num1);
        lout_num2 = (RelativeLayout) findViewById(R.id.rel_num2);
        lout_num3 = (RelativeLayout) findViewById(R.id.rel_num3);
        lout_num4 = (RelativeLayout) findViewById(R.id.rel_num4);
        lout_num5 = (RelativeLayout) findViewById(R.id.rel_num5);
        lout_num6 = (RelativeLayout) findViewById(R.id.rel_num6);
        lout_num7 = (RelativeLayout) findViewById(R.id.rel_num7);
        lout_num8 = (RelativeLayout) findViewById(R.id.rel_num8);
        lout_num9 = (RelativeLayout) findViewById(R.id.rel_num9);
        lout_num0 = (RelativeLayout) findViewById(R.id.rel_num0);
        lout_numback = (RelativeLayout) findViewById(R.id.rel_numback);
        lout_clear = (RelativeLayout) findViewById(R.id.rel_clear);

        lay_banner = (RelativeLayout) findViewById(R.id.lay_banner);
        lout_forgot_password = (TextView) findViewById(R.id.lout_forgot_password);
        lout_main_passcode = (RelativeLayout) findViewById(R.id.lout_main_passcode);
        app_icon = (ImageView) findViewById(R.id.app_icon);

        tvappname = (TextView) findViewById(R.id.tvappname);
        tvdesc = (TextView) findViewById(R.id.tvdesc);
        message = new AlertMessages(NewActivity1.this);
        img_dot = (ImageView) findViewById(R.id.img_dot);
        img_dot1 = (ImageView) findViewById(R.id.img_dot1);
        img_dot2 = (ImageView) findViewById(R.id.img_dot2);
        img_dot3 = (ImageView) findViewById(R.id.img_dot3);
        img_dot4 = (ImageView) findViewById(R.id.img_dot4);


        // A non-empty "valid_background" value is a Base64-encoded image chosen as a custom
        // background; when it is empty the bundled background1 drawable is used.
        if (!Utils.getFromUserDefaults(NewActivity1.this, "valid_background").equals("")) {

            BitmapDrawable background = new BitmapDrawable(stringToBitmap(Utils.getFromUserDefaults(getApplicationContext(), "valid_background")));
            lout_main_passcode.setBackgroundDrawable(background);
        } else {
            lout_main_passcode.setBackgroundResource(R.drawable.background1);
        }
        // Applies the keypad style picked by the "valid_teme" index to all ten digit keys.
        setButtonBackground();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lockedPackageName = extras.getString("Packagename");
        }
        // Loads the icon of this app itself, not of lockedPackageName; if the lookup throws, icon
        // stays null and img_dot gets a null drawable.
        try {
            icon = getPackageManager().getApplicationIcon(getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        img_dot.setImageDrawable(icon);


        setClickListeners();
        // Posted to the main looper, so the banner database query runs on the UI thread 100 ms
        // after creation, once the layout is set.
        new Handler().postDelayed(loadBannerTask, 100);
        // PopupMenu needs API 11, so newer devices get the overflow icon (showFilterPopup) and
        // older ones the plain text link; both paths end in the same sendPasswordEmail call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ivpopup.setVisibility(View.VISIBLE);
            lout_forgot_password.setVisibility(View.GONE);
        } else {
            ivpopup.setVisibility(View.GONE);
            lout_forgot_password.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns null when Base64 decoding throws. BitmapFactory.decodeByteArray also returns null
     * for bytes that are not an image, so callers get null in either case.
     */
    public static Bitmap stringToBitmap(String encodedString) {
        Bitmap bitmap = null;
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
        return bitmap;
    }


    /**
     * Maps the theme index 0, 1, 2 or 3 to one key drawable for all ten digits; any other stored
     * value leaves the backgrounds from the layout.
     */
    public void setButtonBackground() {
        if (Utils.getFromUserDefaults1(NewActivity1.this, "valid_teme") == 0) {
            lout_num1.setBackgroundResource(R.drawable.number_press);
            lout_num2.setBackgroundResource(R.drawable.number_press);
            lout_num3.setBackgroundResource(R.drawable.number_press);
            lout_num4.setBackgroundResource(R.drawable.number_press);
            lout_num5.setBackgroundResource(R.drawable.number_press);
            lout_num6.setBackgroundResource(R.drawable.number_press);
            lout_num7.setBackgroundResource(R.drawable.number_press);
            lout_num8.setBackgroundResource(R.drawable.number_press);
            lout_num9.setBackgroundResource(R.drawable.number_press);
            lout_num0.setBackgroundResource(R.drawable.number_press);

        } else if (Utils.getFromUserDefaults1(NewActivity1.this, "valid_teme") == 1) {
            lout_num1.setBackgroundResource(R.drawable.starnumber_press);
            lout_num2.setBackgroundResource(R.drawable.starnumber_press);
            lout_num3.setBackgroundResource(R.drawable.starnumber_press);
            lout_num4.setBackgroundResource(R.drawable.starnumber_press);
            lout_num5.setBackgroundResource(R.drawable.starnumber_press);
            lout_num6.setBackgroundResource(R.drawable.starnumber_press);
            lout_num7.setBackgroundResource(R.drawable.starnumber_press);
            lout_num8.setBackgroundResource(R.drawable.starnumber_press);
            lout_num9.setBackgroundResource(R.drawable.starnumber_press);
            lout_num0.setBackgroundResource(R.drawable.starnumber_press);
        } else if (Utils.getFromUserDefaults1(NewActivity1.this, "valid_teme") == 2) {
            lout_num1.setBackgroundResource(R.drawable.heartnumber_press);
            lout_num2.setBackgroundResource(R.drawable.heartnumber_press);
            lout_num3.setBackgroundResource(R.drawable.heartnumber_press);
            lout_num4.setBackgroundResource(R.drawable.heartnumber_press);
            lout_num5.setBackgroundResource(R.drawable.heartnumber_press);
            lout_num6.setBackgroundResource(R.drawable.heartnumber_press);
            lout_num7.setBackgroundResource(R.drawable.heartnumber_press);
            lout_num8.setBackgroundResource(R.drawable.heartnumber_press);
            lout_num9.setBackgroundResource(R.drawable.heartnumber_press);
            lout_num0.setBackgroundResource(R.drawable.heartnumber_press);
        } else if (Utils.getFromUserDefaults1(NewActivity1.this, "valid_teme") == 3) {
            lout_num1.setBackgroundResource(R.drawable.squarenumber_press);
            lout_num2.setBackgroundResource(R.drawable.squarenumber_press);
            lout_num3.setBackgroundResource(R.drawable.squarenumber_press);
            lout_num4.setBackgroundResource(R.drawable.squarenumber_press);
            lout_num5.setBackgroundResource(R.drawable.squarenumber_press);
            lout_num6.setBackgroundResource(R.drawable.squarenumber_press);
            lout_num7.setBackgroundResource(R.drawable.squarenumber_press);
            lout_num8.setBackgroundResource(R.drawable.squarenumber_press);
            lout_num9.setBackgroundResource(R.drawable.squarenumber_press);
            lout_num0.setBackgroundResource(R.drawable.squarenumber_press);
        }
    }

    /**
     * Button click listeners
     */
    private void setClickListeners() {

        // Text-link route to a PIN reminder, shown only below API 11.
        lout_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the connection state cached in onCreate, not a fresh check.
                if (isInternetPresent) {
                    sendPasswordEmail();
                } else {
                    message.showCustomMessage("Please check your internet connection!!!");
                }
            }
        });
        // Opens the store page of the package from the last banner row loaded by loadBannerTask.
        // If the banner has not loaded yet, bannerPackageName is still null and is appended as the
        // text "null".
        lay_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + bannerPackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        ivpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(v);
            }
        });

        // All ten digit listeners follow one pattern: optional click sound, then append one digit
        // if fewer than four are present, then redraw through fillDots.
        lout_num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored value of 0 means sound is on; a new MediaPlayer is created for each
                // press.
                if (Utils.getFromUserDefaults1(NewActivity1.this, "param_valid_sound") == 0) {

                    MediaPlayer mp = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    mp.start();
                }
                // Appends only while the length is 0 to 3. For example, "123" plus "4" gives
                // "1234", and fillDots then checks it. After a correct entry the code stays at
                // four digits, so further presses do nothing.
                if (passcode.length() <= 3) {
                    passcode = passcode + "1";
                    fillDots(passcode);
                }

            }
        });
        lout_num2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getFromUserDefaults1(NewActivity1.this, "param_valid_sound") == 0) {
                    MediaPlayer mp = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() <= 3) {
                    passcode = passcode + "2";
                    fillDots(passcode);
                }
            }
        });

        lout_num3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getFromUserDefaults1(NewActivity1.this, "param_valid_sound") == 0) {
                    MediaPlayer mp = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() <= 3) {
                    passcode = passcode + "3";
                    fillDots(passcode);
                }
            }
        });

        lout_num4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getFromUserDefaults1(NewActivity1.this, "param_valid_sound") == 0) {
                    MediaPlayer mp = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() <= 3) {
                    passcode = passcode + "4";
                    fillDots(passcode);
                }
            }
        });

        lout_num5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getFromUserDefaults1(NewActivity1.this, "param_valid_sound") == 0) {
                    MediaPlayer mp = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() <= 3) {
                    passcode = passcode + "5";
                    fillDots(passcode);
                }

            }
        });

        lout_num6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getFromUserDefaults1(NewActivity1.this, "param_valid_sound") == 0) {
                    MediaPlayer mp = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() <= 3) {
                    passcode = passcode + "6";
                    fillDots(passcode);
                }

            }
        });

        lout_num7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getFromUserDefaults1(NewActivity1.this, "param_valid_sound") == 0) {
                    MediaPlayer mp = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() <= 3) {
                    passcode = passcode + "7";
                    fillDots(passcode);
                }

            }
        });

        lout_num8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getFromUserDefaults1(NewActivity1.this, "param_valid_sound") == 0) {
                    MediaPlayer mp = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() <= 3) {
                    passcode = passcode + "8";
                    fillDots(passcode);
                }

            }
        });

        lout_num9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getFromUserDefaults1(NewActivity1.this, "param_valid_sound") == 0) {
                    MediaPlayer mp = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() <= 3) {
                    passcode = passcode + "9";
                    fillDots(passcode);
                }

            }
        });

        lout_num0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getFromUserDefaults1(NewActivity1.this, "param_valid_sound") == 0) {
                    MediaPlayer mp = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() <= 3) {
                    passcode = passcode + "0";
                    fillDots(passcode);
                }

            }
        });

        // Back key removes the last digit through backButtonClick, which keeps the four-digit
        // rule.
        lout_numback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getFromUserDefaults1(NewActivity1.this, "param_valid_sound") == 0) {
                    MediaPlayer mp = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    mp.start();
                }
                backButtonClick(passcode);
            }
        });

        // Clear key empties the whole entry and redraws all four dots as open.
        lout_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getFromUserDefaults1(NewActivity1.this, "param_valid_sound") == 0) {
                    MediaPlayer mp = MediaPlayer.create(NewActivity1.this, R.raw.click);
                    mp.start();
                }
                clearButtonClick();

            }
        });
    }

    /**
     * Reports the reminder request's outcome with a toast. onSuccess shows the success toast
     * whatever the response body says.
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
            Toast.makeText(getApplicationContext(), "Password sent to your email", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * Also runs when the 6000 ms timeout set in sendPasswordEmail expires.
         */
        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            Toast.makeText(getApplicationContext(), "Password could not be sent, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the stored "valid_email" and "pin" user defaults as form parameters in an asynchronous
     * POST, so the caller returns at once and the result arrives in SendPasswordResponseHandler.
     */
    public void sendPasswordEmail() {

        RequestParams params = new RequestParams();
        params.put("email", Utils.getFromUserDefaults(getApplicationContext(), "valid_email"));
        params.put("password", Utils.getFromUserDefaults(getApplicationContext(), "pin"));

        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds for the request.
        client.setTimeout(6000);
        client.post(url,
                params, new SendPasswordResponseHandler());

    }


    /**
     * Removes the last digit. For example, "123" becomes "12" and two dots stay filled. An empty
     * code is left unchanged, and lengths above four cannot occur because the digit keys stop at
     * four.
     */
    private void backButtonClick(String pin) {
        Log.e("clear", "" + pin.length());
        if (pin.length() != 0) {
            if (pin.length() == 1) {
                passcode = pin.substring(0, pin.length() - 1);
                fillDots(passcode);
            } else if (pin.length() == 2) {
                passcode = pin.substring(0, pin.length() - 1);
                fillDots(passcode);
            } else if (pin.length() == 3) {
                passcode = pin.substring(0, pin.length() - 1);
                fillDots(passcode);
            } else if (pin.length() == 4) {
                passcode = pin.substring(0, pin.length() - 1);
                fillDots(passcode);
            }

        }
    }

    /**
     * Resets the entry so the next digit starts a new four-digit attempt.
     */
    private void clearButtonClick() {
        passcode = "";
        fillDots(passcode);
    }

    /**
     * fillDots(); on pin press
     *
     */


    private void fillDots(String pass) {

        Log.i("String Lenght", "" + pass.length());

        // Each length branch fills that many dots from the left and leaves the rest open; for
        // example, length 2 fills dots 1 and 2 and opens 3 and 4. Every catch block resets
        // passcode to "" and calls fillDots again to redraw all four as open.
        if (pass.length() == 0) {
            try {
                Bitmap openDot = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();
                img_dot1.setImageBitmap(openDot);

                img_dot2.setImageBitmap(openDot);
                img_dot3.setImageBitmap(openDot);
                img_dot4.setImageBitmap(openDot);
            } catch (Exception e) {
                passcode = "";
                fillDots(passcode);
            }


        }
        if (pass.length() == 1) {
            try {
                Bitmap filledDot = ((BitmapDrawable) getResources().getDrawable(R.drawable.feel_dot)).getBitmap();

                Bitmap openDot = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(filledDot);

                img_dot2.setImageBitmap(openDot);
                img_dot3.setImageBitmap(openDot);
                img_dot4.setImageBitmap(openDot);
            } catch (Exception e) {
                passcode = "";
                fillDots(passcode);
            }

        }
        if (pass.length() == 2) {
            try {

                Bitmap filledDot = ((BitmapDrawable) getResources().getDrawable(R.drawable.feel_dot)).getBitmap();

                Bitmap openDot = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(filledDot);

                img_dot2.setImageBitmap(filledDot);
                img_dot3.setImageBitmap(openDot);
                img_dot4.setImageBitmap(openDot);
            } catch (Exception e) {
                passcode = "";
                fillDots(passcode);
            }

        }
        if (pass.length() == 3) {
            try {
                Bitmap filledDot = ((BitmapDrawable) getResources().getDrawable(R.drawable.feel_dot)).getBitmap();

                Bitmap openDot = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(filledDot);

                img_dot2.setImageBitmap(filledDot);
                img_dot3.setImageBitmap(filledDot);
                img_dot4.setImageBitmap(openDot);
            } catch (Exception e) {
                passcode = "";
                fillDots(passcode);
            }

        }
        if (pass.length() == 4) {
            try {
                Bitmap filledDot = ((BitmapDrawable) getResources().getDrawable(R.drawable.feel_dot)).getBitmap();

                Bitmap openDot = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(filledDot);
                img_dot2.setImageBitmap(filledDot);
                img_dot3.setImageBitmap(filledDot);
                img_dot4.setImageBitmap(filledDot);
            } catch (Exception e) {
                passcode = "";
                fillDots(passcode);
            }


            // Runs only when the fourth digit arrives. equalsIgnoreCase acts as plain equality for
            // digit strings.
            if (passcode.equalsIgnoreCase(Utils.getFromUserDefaults(NewActivity1.this, "pin"))) {
                // Stored in the "pref" file. Setting isCorrectPasswordEntered keeps onStop from
                // overwriting it with "False" when MainActivity covers this screen.
                savePreference("Lock", "True");
                isCorrectPasswordEntered = true;
                Intent intent = new Intent(NewActivity1.this, MainActivity.class);
                // Request code 1 matches the check in onActivityResult, which finishes this screen
                // when MainActivity returns RESULT_OK.
                startActivityForResult(intent, 1);
            } else {
                try {
                    Animation shake = AnimationUtils.loadAnimation(NewActivity1.this, R.anim.shake);
                    findViewById(R.id.shakelayout).startAnimation(shake); // starts animation
                    // getPreference returns "0" when the key is absent, so the phone vibrates only
                    // if "Vibrate" holds "Yes" in any letter case.
                    if (getPreference("Vibrate").equalsIgnoreCase("Yes")) {
                        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(200);
                    }
                    // Clearing here lets the user start a new attempt right after the shake.
                    passcode = "";
                    fillDots(passcode);
                    passwordTry = passwordTry + 1;
                    // passwordTry is already at least 1 on every wrong entry, so the permission
                    // state decides. isCameraPermissionGranted also starts a permission request
                    // when the permission is missing. In that case onRequestPermissionsResult
                    // launches ImageCapture after a grant, because passwordTry is still non-zero.
                    if (isCameraPermissionGranted() && passwordTry >= 1) {
                        passwordTry = 0;
                        Intent i = new Intent(NewActivity1.this, ImageCapture.class);
                        i.putExtra("package", getPackageName());
                        startActivity(i);
                    }
                } catch (Exception e) {
                    passcode = "";
                    fillDots(passcode);
                }

            }
        }
    }

    /**
     * The first press only shows a toast. The second finishes the activity through super and also
     * opens the home screen in a new task.
     */
    @Override
    public void onBackPressed() {
        backPressCount = backPressCount + 1;
        if (backPressCount < 2) {
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    /**
     * commit writes to disk before returning, so the "Lock" value is saved by the time onStop or
     * MainActivity continues.
     */
    private void savePreference(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "0" for a missing key, which callers compare against strings such as "Yes".
     */
    private String getPreference(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "0");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        Log.e("onpause", "true");
        super.onPause();
    }

    /**
     * Each time the screen becomes visible it starts out locked again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isCorrectPasswordEntered = false;
        // When "is_dataadded" is set, the banner service is cancelled and then started again each
        // time the screen becomes visible.
        if (!Utils.getFromUserDefaults(getApplicationContext(), "is_dataadded").equals("")) {
            Utils.cancelBannerService(getApplicationContext());
            Utils.startBannerService(NewActivity1.this);
        }
    }

    /**
     * Leaving without a correct PIN since the last onStart records "Lock" = "False" in "pref".
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isCorrectPasswordEntered) {
            savePreference("Lock", "False");
        }

    }

    /**
     * Overflow popup available on API 11 and newer; its one handled item sends the PIN reminder.
     */
    @TargetApi(11)
    private void showFilterPopup(View v) {
        // The theme wrapper gives the popup the YourActionBarWidget style instead of the
        // application context's default theme.
        Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.YourActionBarWidget);
        PopupMenu popup = new PopupMenu(wrapper, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true for the handled reminder item so the click counts as consumed, and
                // false so other items fall through.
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
     * On API 23 and newer this checks the runtime CAMERA grant; if it is missing, it asks with
     * request code 1 and returns false at once. The outcome then arrives in
     * onRequestPermissionsResult. Older versions grant the permission at install, so true is
     * returned.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                return true;
            } else {
                Log.v("sdcard", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("sdcard", "Permission is granted");
            return true;
        }
    }


    /**
     * Acts only on request code 1 when the first result is a grant, and opens the pending capture
     * if a wrong try is still counted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("result", "Permission: " + permissions[0] + "was " + grantResults[0]);
            if (requestCode == 1) {
                if (passwordTry >= 1) {
                    passwordTry = 0;
                    Intent i = new Intent(NewActivity1.this, ImageCapture.class);
                    // This path passes lockedPackageName, which can be null, while the direct path
                    // in fillDots passes this app's own package name.
                    i.putExtra("package", lockedPackageName);
                    startActivity(i);
                }

            }

        }
    }

    /**
     * Passes MainActivity's success back to whoever started this screen, then closes it, so the
     * lock screen does not stay on the back stack.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == Activity.RESULT_OK) &&
                (requestCode == 1)) {
            setResult(Activity.RESULT_OK);
            finish();

        }
    }

    /**
     * Reads every banner row. Column 1 is the store package, 2 the title, 3 the image source given
     * to ImageLoader, and 4 the description with "^" turned back into an apostrophe. Each row
     * overwrites the views, so the last row is the one shown.
     */
    private Runnable loadBannerTask = new Runnable() {

        public void run() {
            DataBaseNew db = new DataBaseNew(getApplicationContext());
            db.open();
            Cursor c = db.getBannerAddData();
            Log.e("cursur count", "" + c.getCount());
            // An empty result leaves the layout's default banner views in place; the cursor and
            // database are closed either way.
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {                           //Move Cursor to First Row
                    do {
                        bannerPackageName = c.getString(1);
                        tvappname.setText(c.getString(2));
                        tvdesc.setText(c.getString(4).replace("^", "'"));
                        mLoader.displayImage(c.getString(3), app_icon);
                    } while (c.moveToNext());     //Move Cursor to Next Row
                }
            }
            c.close();
            db.close();
        }
    };
}
