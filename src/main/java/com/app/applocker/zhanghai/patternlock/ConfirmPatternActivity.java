/*
 * Shows a lock screen that asks for a pattern, over either a Base64 image saved in user defaults
 * or a bundled drawable, with a promotion banner that is filled from the database shortly after
 * creation. Each finished drawing from PatternView reaches onPatternDetected, which passes it to
 * the overridable isPatternCorrect. A match runs onConfirmed. A miss marks the grid Wrong,
 * schedules it to clear and starts the intruder photo, asking for the camera permission first
 * where the platform needs it. Subclasses supply stealth mode, the check, the confirm action and
 * rate; the popup's one handled item ends the screen through onForgotPassword.
 */
package com.app.applocker.zhanghai.patternlock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.applocker.R;
import com.app.applocker.applock.imageloader.ImageLoader;
import com.app.applocker.applock.photovault.ImageCapture;
import com.app.applocker.applock.utils.DataBaseNew;
import com.app.applocker.applock.utils.Utils;

import java.util.List;

/**
 * Asks for the stored pattern. Subclasses say how a pattern is checked; a right pattern calls
 * onConfirmed, a wrong one shows Wrong, clears the grid and takes an intruder photo.
 */
public class ConfirmPatternActivity extends Activity implements PatternView.OnPatternListener {

    /**
     * How long, in milliseconds, a wrong pattern stays drawn before clearPattern wipes it, unless
     * a new drawing starts first.
     */
    private static final long CLEAR_PATTERN_DELAY_MILLI = 2000;

    private TextView mMessageText;
    private PatternView mPatternView;
    private RelativeLayout lay_banner;
    private ImageView app_icon, ivpopup;
    private TextView tvappname, tvdesc, tvRate;
    private String bannerPackageName;
    private ImageLoader mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pattern);
        View root = findViewById(R.id.rootview);
        // The saved value is read once for the test and again for decoding. An empty string means
        // no custom background was saved, so the bundled drawable is used.
        if (!Utils.getFromUserDefaults(this, "valid_background").equals("")) {
            byte[] bytes = Base64.decode(Utils.getFromUserDefaults(this, "valid_background"), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            root.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        } else {
            root.setBackgroundResource(R.drawable.background1);
        }
        mMessageText = (TextView) findViewById(R.id.pl_message_text);
        mPatternView = (PatternView) findViewById(R.id.pl_pattern);
        lay_banner = (RelativeLayout) findViewById(R.id.lay_banner);
        app_icon = (ImageView) findViewById(R.id.app_icon);
        tvappname = (TextView) findViewById(R.id.tvappname);
        tvdesc = (TextView) findViewById(R.id.tvdesc);
        ivpopup = (ImageView) findViewById(R.id.ivpopup);
        tvRate = (TextView) findViewById(R.id.tvRate);
        mLoader = new ImageLoader(getApplicationContext());

        mMessageText.setText(R.string.pl_draw_pattern_to_unlock);
        // The subclass is asked for stealth mode once, here, so a later change of mind needs
        // another setInStealthMode call.
        mPatternView.setInStealthMode(isStealthModeEnabled());
        mPatternView.setOnPatternListener(this);
        ivpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(v);
            }
        });
        tvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate();
            }
        });
        bannerClick();
        // The banner is filled after a 100 ms post on the current (main) thread's looper, so the
        // screen is set up first and the database read runs afterwards on the UI thread.
        new Handler().postDelayed(loadBannerTask, 100);
    }

    // the promotion banner, as on the other lock screens
    private Runnable loadBannerTask = new Runnable() {
        public void run() {
            DataBaseNew db = new DataBaseNew(getApplicationContext());
            db.open();
            Cursor c = db.getBannerAddData();
            // Every row writes into the same views, so with several rows the last row wins,
            // including bannerPackageName. With no rows the views keep their layout text and
            // bannerPackageName stays as it was. Columns: 1 package, 2 name, 3 icon address, 4
            // description, where ^ is turned back into an apostrophe.
            if (c.moveToFirst()) {
                do {
                    bannerPackageName = c.getString(1);
                    tvappname.setText(c.getString(2));
                    tvdesc.setText(c.getString(4).replace("^", "'"));
                    mLoader.displayImage(c.getString(3), app_icon);
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        }
    };

    private void showFilterPopup(View v) {
        // Wrapping the application context in a ContextThemeWrapper gives the popup the
        // YourActionBarWidget style instead of the activity's theme.
        Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.YourActionBarWidget);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.getMenuInflater().inflate(R.menu.menu_popup_pattern, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only menu_keyword is handled; returning false for any other item leaves it to
                // the menu's default handling.
                if (item.getItemId() == R.id.menu_keyword) {
                    onForgotPassword();
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public void onPatternStart() {
        // A new drawing cancels any delayed clear left from a wrong attempt, so the fresh pattern
        // is not wiped halfway through. It also turns the display back from Wrong to Correct.
        mPatternView.cancelClearDelay();
        mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
        mPatternView.cancelClearDelay();
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        if (isPatternCorrect(pattern)) {
            onConfirmed();
        } else {
            mMessageText.setText("Wrong pattern, try again");
            mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            // The wrong cells stay visible for 2000 ms. onPatternStart cancels the clear if the
            // user starts drawing again before that.
            mPatternView.clearPattern(CLEAR_PATTERN_DELAY_MILLI);
            // Every wrong attempt tries for a photo, so three misses start ImageCapture three
            // times.
            onWrongPattern();
        }
    }

    protected boolean isStealthModeEnabled() {
        return false;
    }

    /**
     * Subclasses override this with the real comparison. PatternUtils.patternToSha1String gives a
     * form of the pattern that can be compared with a saved value.
     */
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return true;
    }

    protected void onConfirmed() {
        setResult(RESULT_OK);
    }

    /** Takes an intruder photo once the camera may be used. */
    private void onWrongPattern() {
        // Below API 23 the camera permission is granted at install, so the photo is taken at once.
        // The short-circuit also keeps checkSelfPermission, which is an API 23 method, from
        // running there. From 23 on, a missing grant starts a request with code 1, and
        // onRequestPermissionsResult finishes the job.
        if (Build.VERSION.SDK_INT < 23
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takeIntruderPhoto();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    private void takeIntruderPhoto() {
        Intent i = new Intent(this, ImageCapture.class);
        // ImageCapture receives this app's own package name under the key "package".
        i.putExtra("package", getPackageName());
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in onWrongPattern. An empty grantResults, as from an
        // interrupted request, or a denial takes no photo, and that wrong attempt does not get
        // another photo attempt.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takeIntruderPhoto();
        }
    }

    /** Leaves the screen with RESULT_FIRST_USER, which tells the caller the pattern is forgotten. */
    protected void onForgotPassword() {
        setResult(RESULT_FIRST_USER);
        finish();
    }

    /** The banner opens the store page of the promoted app. */
    protected void bannerClick() {
        lay_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bannerPackageName is read when the banner is clicked, not when the listener is
                // set, so the click sees what loadBannerTask wrote later.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + bannerPackageName);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }

    /**
     * An empty hook for the Rate link; subclasses decide what it does.
     */
    protected void rate() {
    }
}
