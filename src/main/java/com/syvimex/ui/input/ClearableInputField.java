/*
 * Wraps an EditText with a left icon, a clear button and an alert icon, and keeps the three in
 * step through listeners set up in the constructor. The EditText's tag picks an icon pair, and
 * focus swaps between the normal and selected icon. The clear button shows only while the field
 * has focus and holds text. The text watcher, the focus listener and the alert timeout all reapply
 * that rule. The stages in this code read and set the field through getText, setText and
 * setInputType.
 */
package com.syvimex.ui.input;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvimex.R;
import com.syvimex.engine.controller.GameController;

public final class ClearableInputField {
    protected EditText input;
    protected ImageView clearButton;
    protected ImageView alertIcon;

    /**
     * An unknown or missing tag leaves both icons null, so the field has no left icon and focus
     * changes set null again.
     */
    protected Drawable normalIcon;
    protected Drawable selectedIcon;

    public ClearableInputField(EditText input,
                               ImageView clearButton,
                               ImageView alertIcon) {
        this.input = input;
        this.clearButton = clearButton;
        this.alertIcon = alertIcon;

        // The tag must be a String or null; any other tag type makes this cast throw.
        String tag = (String)this.input.getTag();
        Resources resources = input.getResources();
        if( tag != null) {

            if (tag.equals("username_old")) {
                normalIcon   = resources.getDrawable(R.drawable.syvimex_icon_username_normal);
                selectedIcon = resources.getDrawable(R.drawable.syvimex_icon_username_selected);
            }else if (tag.equals("password")){
                normalIcon   = resources.getDrawable(R.drawable.syvimex_icon_password_normal);
                selectedIcon = resources.getDrawable(R.drawable.syvimex_icon_password_selected);
            }else if (tag.equals("email")) {
                normalIcon   = resources.getDrawable(R.drawable.syvimex_icon_mail_normal);
                selectedIcon = resources.getDrawable(R.drawable.syvimex_icon_mail_selected);
            }else if ( tag.equals("guest") ){
                normalIcon   = resources.getDrawable(R.drawable.geust_logo_icon);
                selectedIcon = resources.getDrawable(R.drawable.geust_logo_icon);
            }else if (tag.equals("username")){
                normalIcon   = resources.getDrawable(R.drawable.syvimex_icon_name);
                selectedIcon = resources.getDrawable(R.drawable.syvimex_icon_name);
            }


        }

        // setCompoundDrawables uses the bounds already set on each drawable, so both are sized
        // here to 24 dp in pixels; for example, density 1.5 gives 36.
        int size = (int) (24 * GameController.getInstance().density);
        if(normalIcon != null) {
            normalIcon.setBounds(0, 0, size, size);
        }
        if (selectedIcon != null) {
            selectedIcon.setBounds(0, 0, size, size);
        }

        this.input.setCompoundDrawables(normalIcon, null, null, null);

        this.input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText calls from the stages, so filling the
                // field from code also shows or hides the clear button.
                clearButton.setVisibility(s.length() > 0 && input.hasFocus() ?
                        View.VISIBLE : View.GONE);
            }
        });

        this.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus && input.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                }else {
                    clearButton.setVisibility(View.GONE);
                }

                // Both icons were bounded once in the constructor, so swapping them needs no new
                // bounds.
                input.setCompoundDrawables(hasFocus? selectedIcon : normalIcon, null, null, null);
            }
        });

        this.clearButton.setOnClickListener(new ClearButtonListener(this));


    }

    /**
     * 描述: 显示警告图标
     */
    public final void showAlertTemporarily() {

        // Hides the clear button so that, of the two, only the alert icon shows for the next 3000
        // ms.
        clearButton.setVisibility(View.GONE);
        alertIcon.setVisibility(View.VISIBLE);

        alertIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                alertIcon.setVisibility(View.GONE);
                // Once the alert is gone, the clear button follows the same focus-and-text rule
                // the listeners use, so any typing done meanwhile is taken into account.
                if ( input.hasFocus() && input.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                }else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        }, 3000);
    }

    public final String getText() {
        return input.getText().toString();
    }

    public final void setText(String text) {
        input.setText(text);
    }

    public final void setInputType(int type){
        input.setInputType(type);
    }

    public final void refresh() {
        // postInvalidate queues a redraw and, unlike invalidate, may be called off the UI thread.
        input.postInvalidate();
    }
}
