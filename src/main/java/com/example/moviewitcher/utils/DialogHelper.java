/*
 * Builds a title-less custom dialog from the alert_dialog2 layout with a header, a message, and
 * confirm and cancel buttons, and reports which button was tapped to one listener. Callers
 * register the listener with setOnClickListener and show the returned dialog themselves, because
 * showDialog only builds it.
 */
package com.example.moviewitcher.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.moviewitcher.R;

public class DialogHelper {

    public DialogHelper() {
    }


    /**
     * Read when a button is tapped, not when the dialog is built, so it may be set before or after
     * showDialog. With no listener set, both buttons do nothing and the dialog stays open.
     */
    private onClickListener listener;

    public Dialog showDialog(Context context, String header, String message, String confirmText) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog2);

        TextView alertHeader = dialog.findViewById(R.id.alert_header);
        TextView alertMessage = dialog.findViewById(R.id.alert_message);
        TextView alertConfirm = dialog.findViewById(R.id.confirm_text);
        TextView alertCancel = dialog.findViewById(R.id.cancel_text);
        alertConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    dialog.dismiss();
                    listener.onConfirmClicked();
                }
            }
        });

        alertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    dialog.dismiss();
                    listener.onCancelClicked();
                }
            }
        });

        alertHeader.setText(header);
        alertMessage.setText(message);
        // Only the confirm label is set here; the cancel label comes from the layout.
        alertConfirm.setText(confirmText);

        // The back button can still close the dialog, and that path calls neither listener method.
        dialog.setCancelable(true);

        return dialog;
    }

    public void setOnClickListener(onClickListener mListener) {
        this.listener = mListener;
    }


    public interface onClickListener {
        public void onConfirmClicked();

        public void onCancelClicked();
    }
}
