/*
 * Lets the user draw a gesture on an overlay and keeps the latest stroke in fields through an
 * overlay listener. On confirm, it writes the stroke into a gesture library file in the app's
 * files dir, renders the root layout to an image in private storage, records the image's file name
 * and stores login_type 3 before finishing with RESULT_OK. Redraw rebuilds the layout through
 * initViews, which registers the listener again and reloads the library. On about one launch in
 * three, an interstitial ad is loaded and then shown once it is ready.
 */
package com.app.applocker.gesture.lock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.applocker.R;
import com.app.applocker.applock.gcm.ToastAdListener;
import com.app.applocker.applock.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileOutputStream;
import java.util.Random;

/**
 * Lets the user draw a gesture and stores it under GestureConstant.GestureName in a gesture file in
 * the app's external files dir. Confirm also stores a screenshot of the screen and sets
 * "login_type".
 */
public class SaveGesturePatternLock extends Activity {
    GestureOverlayView gestureOverlayView;
    GestureLibrary mLibrary;
    Button redrawButton, confirmButton;
    /**
     * Gates the confirm button: it is set true when a stroke starts, and false when a stroke is
     * cancelled or the view is redrawn.
     */
    boolean mGestureDrawn;
    /**
     * Latest gesture taken from the overlay, refreshed on every motion event while drawing;
     * storeGesture saves this value.
     */
    Gesture mCurrentGesture;
    RelativeLayout rootviews;
    private boolean isFromTAB = false;
    private InterstitialAd interstitialAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savegesturepatternlock);
        initViews();

        // nextInt(3) yields 0, 1 or 2, so only the value 2 (one case in three) leads to an ad
        // load.
        Random random = new Random();
        int i = random.nextInt(3);
        Log.e("newactvitiy", "newactivity" + i);
        if (i == 2) {
            firsttimeloadad();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initViews() {
        // If any step in this block throws, the remaining steps are skipped with no message,
        // because the catch below is empty.
        try {
            rootviews = (RelativeLayout) findViewById(R.id.rootviews);
            Bitmap bitmap;
            // A non-empty valid_background preference is read as a Base64 image string and decoded
            // through stringToBitmap; when the preference is empty, the bundled background1
            // drawable is used instead.
            if (!Utils.getFromUserDefaults(this, "valid_background").equals("")) {
                BitmapDrawable background = new BitmapDrawable(stringToBitmap(Utils.getFromUserDefaults(getApplicationContext(), "valid_background")));
                bitmap = background.getBitmap();
            } else {
                //Default background
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background1);
            }

            Drawable d = new BitmapDrawable(getResources(), bitmap);
            // setBackground needs API 16, which the TargetApi annotation on this method declares.
            rootviews.setBackground(d);

            redrawButton = (Button) findViewById(R.id.redaw);
            redrawButton.setText("REDRAW");

            confirmButton = (Button) findViewById(R.id.continues);
            confirmButton.setText("CONFIRM");


            gestureOverlayView = (GestureOverlayView) findViewById(R.id.savegestures);
            gestureOverlayView.addOnGestureListener(mGestureListener);

            // The library is backed by gesture.txt in the internal files dir; load reads any
            // gesture saved earlier so that storeGesture can replace that entry.
            mLibrary = GestureLibraries.fromFile(getFilesDir() + "/gesture.txt");
            mLibrary.load();
        } catch (Exception e) {
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mGestureDrawn) {
                    // Step order matters. saveScreenshot writes login_type 1, and the call after it
                    // overwrites that with 3. Swapping them leaves 1 stored.
                    storeGesture();
                    saveScreenshot(rootviews);
                    //Save data for Gesture Screenlocker
                    Utils.saveIntegerToUserDefaults(SaveGesturePatternLock.this,"login_type",3);
                    SaveGesturePatternLock.this.setResult(RESULT_OK);
                    SaveGesturePatternLock.this.finish();
                } else {
                    Toast.makeText(SaveGesturePatternLock.this, "Please draw gesture first!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        redrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redrawGestureView();

            }
        });

    }

    /**
     * Replaces the entry named GestureConstant.GestureName: it removes the old entry and saves,
     * then adds mCurrentGesture and saves again. Only the second save's result is checked, and a
     * false result shows a toast; any exception is swallowed.
     */
    public void storeGesture() {

        try {
            mLibrary.removeEntry(GestureConstant.GestureName);
            mLibrary.save();
            mLibrary.addGesture(GestureConstant.GestureName, mCurrentGesture);

            if (mLibrary.save() == false) {


                Toast.makeText(SaveGesturePatternLock.this, "Your password does not save", Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
        }

    }

    public void redrawGestureView() {

        // Re-inflating the layout gives a fresh overlay and re-runs initViews. State is reset
        // afterwards so a stale gesture cannot be confirmed.
        setContentView(R.layout.activity_savegesturepatternlock);
        initViews();
        mCurrentGesture = null;
        mGestureDrawn = false;

    }


    /**
     * As a field initializer, this listener exists before onCreate runs, so it is non-null when
     * initViews registers it.
     */
    private GestureOverlayView.OnGestureListener mGestureListener = new GestureOverlayView.OnGestureListener() {
        @Override
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            // A started stroke counts as drawn until it is cancelled.
            mGestureDrawn = true;
        }

        @Override
        public void onGesture(GestureOverlayView overlay, MotionEvent event) {

            // getGesture returns everything drawn so far, so after the last move event this field
            // holds every stroke made on the overlay.
            mCurrentGesture = overlay.getGesture();

        }

        @Override
        public void onGestureEnded(GestureOverlayView gestureView, MotionEvent motion) {

        }

        @Override
        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
            // A cancelled stroke clears the overlay, so nothing is drawn any more.
            mGestureDrawn = false;
        }
    };


    /**
     * Reports RESULT_OK even when the user leaves without saving, so the caller cannot tell a back
     * press from a confirm by the result code alone.
     */
    @Override
    public void onBackPressed() {
        SaveGesturePatternLock.this.setResult(RESULT_OK);
        SaveGesturePatternLock.this.finish();
        super.onBackPressed();
    }


    /**
     * Any result returned from a child activity closes this screen with RESULT_OK, whatever the
     * request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Decodes Base64 with DEFAULT flags, then decodes the bytes as an image. Returns null if
     * either step throws, and decodeByteArray itself returns null for bytes that are not an image.
     */
    public static Bitmap stringToBitmap(String encodedString) {
        Bitmap bitmap = null;
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
        }
        return bitmap;
    }


    /**
     * Writes the captured layout to MyFile.png in private storage (MODE_PRIVATE overwrites any
     * earlier file) and stores that name under file_name. A null bitmap from captureScreen throws
     * at compress, so neither file_name nor login_type 1 is written in that case.
     */
    public void saveScreenshot(RelativeLayout view) {
        try {

            String fileName = "MyFile.png";
            FileOutputStream out;
            out = openFileOutput(fileName, MODE_PRIVATE);
            Bitmap screenshot = captureScreen(view);
            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, out);


            Utils.saveToUserDefaults(getApplicationContext(), "file_name", fileName);

            out.flush();
            out.close();

            //Save data for Gesture Screenlocker
            Utils.saveIntegerToUserDefaults(SaveGesturePatternLock.this,"login_type",1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the view onto a new ARGB_8888 bitmap of its current size. Returns null for a null view
     * or on error; for example, createBitmap throws when the width or height is still 0 before
     * layout.
     */
    public static Bitmap captureScreen(View v) {
        Bitmap screenshot = null;
        try {
            if (v != null) {
                screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                v.draw(canvas);
            }
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return screenshot;
    }


    /**
     * Builds the interstitial with the ad unit id from resources and starts the load; the listener
     * attached afterwards shows the ad from onAdLoaded.
     */
    public void firsttimeloadad() {
        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));


        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAds.loadAd(adRequest);

        interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Checks isLoaded again before show, so show is only called for an ad the SDK
                // reports as ready.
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
