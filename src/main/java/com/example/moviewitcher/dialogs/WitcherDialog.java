/*
 * Builds confirm dialogs from the alert_dialog2 layout through four overloads that differ in
 * cancel visibility, cancelability, dismissal on click and cancel label. Every overload wires the
 * confirm and cancel texts to one shared listener field, set through setOnClickListener. That
 * field is read at click time, so it may be set after a dialog is built. No overload shows its
 * dialog: the caller must call show() on the returned Dialog.
 */
package com.example.moviewitcher.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.moviewitcher.R;

public class WitcherDialog {

    /**
     * One listener per instance. Setting it affects every dialog this instance has already built
     * as well as later ones.
     */
    private onClickListener listener;

    /**
     * Simplest form: the cancel text is visible, a back press closes the dialog, and a click
     * dismisses the dialog before notifying the listener.
     */
    public Dialog openConfirmDialog(Context context, String header, String message,
                                    String confirmText) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog2);

        TextView alertHeader = dialog.findViewById(R.id.alert_header);
        TextView alertMessage = dialog.findViewById(R.id.alert_message);
        TextView confirm = dialog.findViewById(R.id.confirm_text);
        TextView cancel = dialog.findViewById(R.id.cancel_text);


        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, clicks are ignored and the dialog stays open.
                if (listener!=null){
                    dialog.dismiss();
                    listener.onConfirmClicked();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    dialog.dismiss();
                    listener.onCancelClicked();
                }
            }
        });

        alertHeader.setText(header);
        alertMessage.setText(message);
        confirm.setText(confirmText);

        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Adds control over whether the cancel text is shown and whether a back press closes the
     * dialog.
     */
    public Dialog openConfirmDialog(Context context, String header, String message,
                                    String confirmText, boolean showCancelBtn,
                                    boolean cancelable) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog2);

        TextView alertHeader = dialog.findViewById(R.id.alert_header);
        TextView alertMessage = dialog.findViewById(R.id.alert_message);
        TextView confirm = dialog.findViewById(R.id.confirm_text);
        TextView cancel = dialog.findViewById(R.id.cancel_text);


        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    dialog.dismiss();
                    listener.onConfirmClicked();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    dialog.dismiss();
                    listener.onCancelClicked();
                }
            }
        });

        // GONE rather than INVISIBLE, so the hidden cancel text takes no space in the layout.
        if (!showCancelBtn){
            cancel.setVisibility(View.GONE);
        }

        alertHeader.setText(header);
        alertMessage.setText(message);
        confirm.setText(confirmText);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    /**
     * When dismiss is false, clicks only notify the listener and the dialog stays open, so the
     * caller must dismiss the returned dialog itself.
     */
    public Dialog openConfirmDialog(Context context, String header, String message,
                                    String confirmText, boolean showCancelBtn,
                                    boolean cancelable,boolean dismiss) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog2);

        TextView alertHeader = dialog.findViewById(R.id.alert_header);
        TextView alertMessage = dialog.findViewById(R.id.alert_message);
        TextView confirm = dialog.findViewById(R.id.confirm_text);
        TextView cancel = dialog.findViewById(R.id.cancel_text);


        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    if (dismiss)
                        dialog.dismiss();
                    listener.onConfirmClicked();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    if (dismiss)
                        dialog.dismiss();
                    listener.onCancelClicked();
                }
            }
        });

        if (!showCancelBtn){
            cancel.setVisibility(View.GONE);
        }

        alertHeader.setText(header);
        alertMessage.setText(message);
        confirm.setText(confirmText);
        dialog.setCancelable(cancelable);

        return dialog;
    }
    /**
     * Same click handling as the previous overload, but the cancel text is always visible and its
     * label comes from the caller.
     */
    public Dialog openConfirmDialog(Context context, String header, String message,
                                    String confirmText, String cancelText, boolean cancelable,
                                    boolean dismiss) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog2);

        TextView alertHeader = dialog.findViewById(R.id.alert_header);
        TextView alertMessage = dialog.findViewById(R.id.alert_message);
        TextView confirm = dialog.findViewById(R.id.confirm_text);
        TextView cancel = dialog.findViewById(R.id.cancel_text);


        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    if (dismiss)
                        dialog.dismiss();
                    listener.onConfirmClicked();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    if (dismiss)
                        dialog.dismiss();
                    listener.onCancelClicked();
                }
            }
        });

        alertHeader.setText(header);
        alertMessage.setText(message);
        confirm.setText(confirmText);
        cancel.setText(cancelText);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    /**
     * Replaces any earlier listener. Passing null makes the buttons of every dialog from this
     * instance do nothing.
     */
    public void setOnClickListener(onClickListener mListener) {
        listener = mListener;
    }

    /**
     * onCancelClicked comes only from the cancel text. Closing a cancelable dialog with a back
     * press calls neither method.
     */
    public interface onClickListener {
        void onConfirmClicked();
        void onCancelClicked();
    }
}
