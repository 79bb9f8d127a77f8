/*
 * Second step of setting a gesture lock: the user redraws the pattern, and it is matched against
 * the gesture library stored in gesture.txt in the app's files directory. A top prediction scoring
 * at least 4 marks the pattern as set, writes a snapshot of the layout to MyFile.png, and records
 * the file name and login type in user defaults. The isPasswordSet flag then decides whether
 * Cancel deletes the stored gesture entry and whether Confirm may finish. Every exit path reports
 * RESULT_OK to the caller.
 */
package com.app.applocker.gesture.lock;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.R;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.utils.Utility;
import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class ConfirmGesturePstternLock extends Activity {
    RelativeLayout rootviews;
    TextView pl_message_text;
    Button cancelButton, confirmButton;
    View view;
    GestureLibrary mLibrary;
    GestureOverlayView gestures;
    /**
     * Only the gesture listener changes this flag: a matching redraw sets it to true and a
     * mismatch sets it back to false. Both buttons branch on it.
     */
    boolean isPasswordSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savegesturepatternlock);
        try {
            rootviews = (RelativeLayout) findViewById(R.id.rootviews);

            Bitmap backgroundBitmap;
            // A non-empty valid_background default is read as a Base64-encoded image. Otherwise
            // the bundled background1 resource is decoded instead.
            if (!Utils.getFromUserDefaults(ConfirmGesturePstternLock.this, "valid_background")
                    .equals("")) {

                BitmapDrawable background = new BitmapDrawable(stringToBitmap(Utils
                        .getFromUserDefaults(getApplicationContext(),
                                "valid_background")));

                backgroundBitmap = background.getBitmap();
            } else {
                backgroundBitmap = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.background1);
            }

            // The resource-aware constructor takes its target density from this activity's
            // resources.
            Drawable backgroundDrawable = new BitmapDrawable(this.getResources(),
                    backgroundBitmap);

            rootviews.setBackground(backgroundDrawable);

            // The layout's redraw and continue buttons are relabelled so they act as Cancel and
            // Confirm for this step.
            cancelButton = (Button) findViewById(R.id.redaw);
            cancelButton.setText("CANCEL");
            confirmButton = (Button) findViewById(R.id.continues);
            confirmButton.setText("CONFIRM");
            pl_message_text = (TextView) findViewById(R.id.pl_message_text);
            pl_message_text.setText("Draw the pattern again to confirm");
            gestures = (GestureOverlayView) findViewById(R.id.savegestures);
            gestures.addOnGesturePerformedListener(handleGestureListener);
            gestures.setGestureStrokeAngleThreshold(90f);
            // Recognition and the removal on Cancel both work on this one library instance, so it
            // must be loaded before any gesture arrives.
            mLibrary = GestureLibraries.fromFile(getFilesDir() + "/gesture.txt");
            mLibrary.load();
            AdView mAdView = (AdView) findViewById(R.id.adView);
            Utility.loadAd(ConfirmGesturePstternLock.this, mAdView);
        } catch (Exception ex) {

        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isPasswordSet) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // The pattern was never confirmed, so the entry named
                    // GestureConstant.GestureName is removed and the file is rewritten. If removal
                    // or saving throws, the activity stays open.
                    try {
                        mLibrary.removeEntry(GestureConstant.GestureName);
                        mLibrary.save();
                        setResult(Activity.RESULT_OK);
                        finish();
                    } catch (Exception ex) {

                    }
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Confirm closes only after a redraw has matched. Before that, or after a
                // mismatch, it just shows a toast.
                if (isPasswordSet) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ConfirmGesturePstternLock.this, "Enter correct password", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only the best prediction counts, because GestureLibrary.recognize returns predictions
     * ordered by descending score. An empty list, for example when the library holds no entries,
     * leaves the state unchanged.
     */
    private GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {
        public void onGesturePerformed(GestureOverlayView view, Gesture gesture) {
            ArrayList<Prediction> predictions = mLibrary.recognize(gesture);

            if (predictions.size() > 0) {
                Prediction prediction = predictions.get(0);
                // For example, a top score of 5.2 sets the lock, while 3.9 counts as a mismatch
                // and resets isPasswordSet to false.
                if (prediction.score >= 4f) {
                    Toast
                            .makeText(ConfirmGesturePstternLock.this, "Set your password Successfully", Toast.LENGTH_SHORT)
                            .show();
                    // saveScreenshot stores login_type 1, and the next line then overwrites it
                    // with 3. After a successful save the stored login type is therefore 3, and
                    // this order must be kept.
                    saveScreenshot(rootviews);
                    Utils.saveIntegerToUserDefaults(ConfirmGesturePstternLock.this, "login_type", 3);
                    isPasswordSet = true;
                } else {
                    Toast.makeText(ConfirmGesturePstternLock.this, "Password does not match", Toast.LENGTH_SHORT).show();
                    isPasswordSet = false;
                }
            }
        }
    };

    /**
     * Back reports RESULT_OK and, unlike Cancel before a match, does not remove the gesture entry.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
        super.onBackPressed();
    }

    /**
     * Decodes the Base64 text and then the image bytes. It returns null when Base64 decoding
     * throws, and decodeByteArray itself returns null for bytes that are not a decodable image.
     */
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
     * Writes the captured layout into app-private storage under MyFile.png, JPEG-encoded at
     * quality 100. The name is stored under file_name, which the lock screen's forgot-password
     * request reads to attach the file. Any exception is logged and skips the remaining steps,
     * including the login_type write.
     */
    public void saveScreenshot(RelativeLayout v) {
        String fileName = "MyFile.png";
        try {
            FileOutputStream out = openFileOutput(fileName,
                    MODE_PRIVATE);
            Bitmap screenshot = captureScreen(v);
            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, out);
            Utils.saveToUserDefaults(getApplicationContext(), "file_name", fileName);
            out.flush();
            out.close();
            Utils.saveIntegerToUserDefaults(ConfirmGesturePstternLock.this, "login_type", 1);

        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. It returns null for a null
     * view or when creation fails; for example, a view that has not been laid out has width 0, and
     * createBitmap throws IllegalArgumentException.
     */
    public static Bitmap captureScreen(View v) {
        Bitmap screenshot = null;
        try {

            if (v != null) {
                screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                v.draw(canvas);
            }
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:"
                    + e.getMessage());
        }

        return screenshot;
    }
}
