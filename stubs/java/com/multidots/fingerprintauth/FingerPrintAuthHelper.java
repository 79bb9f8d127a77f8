// Stand-in for com.multidots.fingerprintauth.FingerPrintAuthHelper (the "FingerPrintAuthHelper"
// library, not served by any registry here): a working replacement over
// android.hardware.fingerprint.FingerprintManager. startAuth() reports a missing sensor, no enrolled
// finger, or listens for a finger and reports success or failure to the callback.
package com.multidots.fingerprintauth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class FingerPrintAuthHelper {

    private static final int CANNOT_RECOGNIZE_ERROR = 456;
    private static final int RECOVERABLE_ERROR = 843;
    private static final int NON_RECOVERABLE_ERROR = 566;

    private final Context mContext;
    private final FingerPrintAuthCallback mCallback;
    private CancellationSignal mCancellationSignal;

    private FingerPrintAuthHelper(Context context, FingerPrintAuthCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context, FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(context, callback);
    }

    /**
     * Starts listening for a finger. A listen already running is cancelled first, so calling this
     * again does not stack listeners.
     */
    public void startAuth() {
        stopAuth();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mCallback.onBelowMarshmallow();
            return;
        }
        FingerprintManager manager = getManager();
        if (manager == null || !manager.isHardwareDetected()) {
            mCallback.onNoFingerPrintHardwareFound();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            mCallback.onNoFingerPrintRegistered();
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        mCancellationSignal = signal;
        // No CryptoObject is passed, so onAuthSuccess is handed null; the library passes a
        // CryptoObject built around a keystore-backed cipher.
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (signal.isCanceled()) {
                    return;
                }
                mCallback.onAuthSuccess(result.getCryptoObject());
            }

            @Override
            public void onAuthenticationFailed() {
                if (signal.isCanceled()) {
                    return;
                }
                mCallback.onAuthFailed(CANNOT_RECOGNIZE_ERROR, "Cannot recognize the fingerprint scanned.");
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (signal.isCanceled()) {
                    return;
                }
                mCallback.onAuthFailed(RECOVERABLE_ERROR, helpString == null ? "" : helpString.toString());
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A cancel asked for by stopAuth() is not a failure.
                if (signal.isCanceled() || errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }
                mCallback.onAuthFailed(NON_RECOVERABLE_ERROR, errString == null ? "" : errString.toString());
            }
        }, null);
    }

    /** Stops listening; nothing is reported after this. */
    public void stopAuth() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private FingerprintManager getManager() {
        return (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
