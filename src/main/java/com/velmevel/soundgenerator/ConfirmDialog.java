/*
 * Shows a yes/no dialog that carries an int chosen by the caller: the confirm button hands that
 * value to the ConfirmListener and closes the dialog, while the cancel button just closes it.
 */
package com.velmevel.soundgenerator;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private ConfirmListener listener;

    private int value;

    /**
     * Stays empty when the constructor gets a null message, so setText never receives null.
     */
    private String message = "";

    public interface ConfirmListener {
        void onConfirm(int value);
    }

    public ConfirmDialog(Context context, ConfirmListener listener, int value, String message) {
        super(context, ArrayIds.dialogTheme);
        this.listener = listener;
        this.value = value;
        if (message != null) {
            this.message = message;
        }
    }

    private Button getConfirmButton() {
        return findViewById(ResourceIds.okButton);
    }

    private TextView getMessageView() {
        return findViewById(ResourceIds.messageText);
    }

    private Button getCancelButton() {
        return findViewById(ResourceIds.cancelButton);
    }

    /**
     * Buttons are matched by identity against fresh findViewById lookups; the listener runs before
     * dismiss, and a null listener still dismisses. Clicks on any other view do nothing.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view != null) {
                if (view == getConfirmButton()) {
                    if (listener != null) {
                        listener.onConfirm(value);
                    }
                    this.dismiss();
                } else {
                    if (view == getCancelButton()) {
                        this.dismiss();
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners are attached only after setContentView, since the buttons exist only once the
        // layout is inflated; exceptions are swallowed.
        try {
            setContentView(LayoutIds.confirmDialog);
            getConfirmButton().setOnClickListener(this);
            getCancelButton().setOnClickListener(this);
            getMessageView().setText(message);
        } catch (Throwable t) {
        }
    }
}
