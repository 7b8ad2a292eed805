package com.syvimex.ui.input;

import android.view.View;

/**
 * Empties the field its clear button belongs to.
 */
final class ClearButtonListener implements View.OnClickListener {
    private final ClearableInputField field;

    ClearButtonListener(ClearableInputField field) {
        this.field = field;
    }

    @Override
    public void onClick(View v) {
        field.setText("");
    }
}
