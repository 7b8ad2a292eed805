package com.syvimex.ui.input;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.syvimex.R;

/**
 * A "show password" check box made of a layout and its label: a tap on the layout flips it, the
 * label shows the state and the listener hears it (checked means the password shows).
 */
public final class PasswordVisibilityToggle {
    private final ImageView label;
    private boolean checked;
    private CompoundButton.OnCheckedChangeListener listener;

    public PasswordVisibilityToggle(View layout, ImageView label, Boolean hidden) {
        this.label = label;
        this.checked = !hidden;
        showState();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                showState();
                if (listener != null) {
                    listener.onCheckedChanged(null, checked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    private void showState() {
        label.setImageResource(checked ? R.drawable.syvimex_checkbox_checked : R.drawable.syvimex_checkbox_unchecked);
    }
}
