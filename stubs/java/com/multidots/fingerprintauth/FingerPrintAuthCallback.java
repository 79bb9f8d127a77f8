// Stand-in for com.multidots.fingerprintauth.FingerPrintAuthCallback (the "FingerPrintAuthHelper"
// library, not served by any registry here): what FingerPrintAuthHelper reports to its user.
package com.multidots.fingerprintauth;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerPrintAuthCallback {

    /** The device has no fingerprint sensor. */
    void onNoFingerPrintHardwareFound();

    /** There is a sensor but no finger is enrolled. */
    void onNoFingerPrintRegistered();

    /** Fingerprint needs Android 6.0 (API 23) or later. */
    void onBelowMarshmallow();

    /** An enrolled finger was recognised. */
    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    /**
     * Authentication did not succeed: errorCode 456 = the finger was not recognised, 843 = a
     * recoverable error (errorMessage says what to do), 566 = a non-recoverable error.
     */
    void onAuthFailed(int errorCode, String errorMessage);
}
