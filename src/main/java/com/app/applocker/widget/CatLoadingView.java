/*
 * A DialogFragment that builds a dialog with no title bar from the loading layout and writes the
 * held message into its text view. Both the back button and outside touches are refused, so only
 * the caller can dismiss it.
 */
package com.app.applocker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.TextView;

import com.app.applocker.R;

/**
 * A progress dialog that cannot be cancelled, with a spinner and a message.
 */
public class CatLoadingView extends DialogFragment {
    private String message;

    public CatLoadingView() {
    }

    public CatLoadingView(Context context, String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.catloading_main);
        ((TextView) dialog.findViewById(R.id.tv_loading)).setText(message);
        dialog.setCanceledOnTouchOutside(false);
        // setCancelable on the fragment is what blocks the back button; the dialog flag above only
        // covers touches outside it.
        setCancelable(false);
        return dialog;
    }
}
