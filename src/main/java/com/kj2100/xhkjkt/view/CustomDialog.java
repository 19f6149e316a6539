/*
 * Builds a fixed-layout confirmation dialog. The nested Builder stores a title, a message, button
 * labels and listeners. create() inflates the pgb_dialog layout, copies those values into it and
 * returns a dialog that neither the back key nor an outside touch can cancel. Button clicks go
 * through PositiveClickListener and NegativeClickListener, which read the Builder's
 * package-visible dialog and listener fields. So create() must run before any click, dismiss() or
 * updateTitle() call.
 */
package com.kj2100.xhkjkt.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.kj2100.xhkjkt.R;

public class CustomDialog extends Dialog {
    /**
     * The constructor is protected, so instances come from Builder.create(), which passes the
     * CustomDialog style.
     */
    protected CustomDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }


    /**
     * Each setter returns the Builder for chaining, and nothing is shown until create() is called.
     * Every create() call replaces the dialog and titleView fields with new ones.
     */
    public static class Builder {
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        /**
         * This is null until create() runs. After that it is the dialog handed to both button
         * callbacks and closed by dismiss().
         */
        CustomDialog dialog;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        private Context context;
        private TextView titleView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * This cancels rather than dismisses, so any cancel listener on the dialog also fires. It
         * needs create() to have run first.
         */
        public void dismiss() {
            dialog.cancel();
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            dialog = new CustomDialog(context, R.style.CustomDialog);

            View layout = inflater.inflate(R.layout.pgb_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the content message
            if (!TextUtils.isEmpty(message)) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            }
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // A label with no listener still shows the button, but it gets no click handler,
                // so tapping it does nothing and the dialog stays open.
                if (positiveListener != null) {
                    layout.findViewById(R.id.positiveButton).setOnClickListener(
                            new PositiveClickListener(this));
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                // Only the negative path closes the dialog: NegativeClickListener runs the
                // callback and then cancels. The positive callback must close the dialog itself if
                // it should close.
                if (negativeListener != null) {
                    layout.findViewById(R.id.negativeButton).setOnClickListener(
                            new NegativeClickListener(this));
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // Kept in a field so updateTitle() can change the text after the dialog is built. An
            // empty title string is still applied, while an empty message is skipped.
            titleView = layout.findViewById(R.id.title);
            if (title != null)

            {
                titleView.setText(title);

            }
            dialog.setContentView(layout);

            // With both flags off, the back key and outside touches leave the dialog open. Only
            // the button handlers or dismiss() close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        /**
         * Throws NullPointerException if called before create(), because titleView is assigned
         * there.
         */
        public void updateTitle(String title) {
            titleView.setText(title);
        }


    }

}
