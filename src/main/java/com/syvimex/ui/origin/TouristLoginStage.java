/*
 * Guest-login screen that logs in with an account stored on the device. It prefills the last used
 * username and its logo. On login it reads that user's stored password from the local SQLite table
 * and sends a LoginRequest with it. A successful login saves the session through GameController
 * and records the user in the AccountStore. The same field has a dropdown of saved accounts, which
 * can fill it or delete non-guest entries. A row of third-platform icons is sized from the
 * measured width of the main login icon. The fields accountStore, dropdownPopup and accountType
 * are shared between the screen, the dropdown adapter and the popup listeners.
 */
package com.syvimex.ui.origin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.thirdplatform.ThirdPlatform;
import com.syvimex.network.LoginRequest;
import com.syvimex.network.NetworkCode;
import com.syvimex.utils.AccountStore;
import com.syvimex.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TouristLoginStage extends Stage {

    private Button loginButton;
    EditText usernameField;
    private ImageView syvimexLoginIcon;
    private ImageView clearButton;
    /**
     * Refilled from the database on each login click; an empty value means no password is stored
     * for that username.
     */
    private String guestPassword;
    AccountStore accountStore;
    private DropdownAdapter dropdownAdapter;
    /**
     * Null until buildDropdown runs, and set back to null by the popup's dismiss listener. The
     * next toggle therefore builds a new popup with the current list.
     */
    PopupWindow dropdownPopup;
    private ImageView userLogoView;
    /**
     * Last user type looked up; it is overwritten by the field prefill, by row selection and by
     * every dropdown row that is rendered.
     */
    private String accountType;
    /**
     * Only ever set to null here, so getPreviousStage returns null.
     */
    Stage parentStage;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.parentStage = null;
        View root = inflater.inflate(R.layout.syvimex_fragment_tourist_login, null);
        GameController.getInstance().enterStage("TouristLoginStage");
        this.syvimexLoginIcon = (ImageView)root.findViewById(R.id.touristlogin_syvimex_login);
        this.syvimexLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((OriginalLoginActivity)TouristLoginStage.this.getActivity()).showSyvimexLogin();
            }
        });
        root.findViewById(R.id.tourist_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                TouristLoginStage.this.goBack();
            }
        });
        // Uses the shared store from GameController; it is closed in onStop and after each login
        // lookup.
        this.accountStore = GameController.getInstance().accountStore;
        this.usernameField = (EditText)root.findViewById(R.id.touris_login_username_edittext);
        this.loginButton = (Button)root.findViewById(R.id.syvimex_fragment_tourist_login);
        this.clearButton = (ImageView)root.findViewById(R.id.tourist_login_username_clear);
        this.userLogoView = (ImageView)root.findViewById(R.id.login_userlogo);
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final String username = TouristLoginStage.this.usernameField.getText().toString();
                AccountStore store = TouristLoginStage.this.accountStore;
                // The store's database is reassigned on every click because the store is closed at
                // the end of each lookup and in onStop.
                store.database = GameController.getInstance().getDatabase();
                String storedPassword = "";
                String query = "select * from syvimex_user_table_100 where username = ?";
                // The query is parameterised by the typed username, and only the first row's
                // password column is read. With no matching row storedPassword stays "".
                Cursor cursor = store.database.rawQuery(query, new String[]{username});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    storedPassword = cursor.getString(cursor.getColumnIndex("password"));
                }

                cursor.close();
                store.close();
                TouristLoginStage.this.guestPassword = storedPassword;
                // With no stored password, nothing is sent and only a debug line is logged, so a
                // username that is not saved locally cannot log in from this screen.
                if (TextUtils.isEmpty(TouristLoginStage.this.guestPassword)) {
                    DebugLog.d("TouristLoginStage", "游客密码为空");
                } else {
                    (new LoginRequest(username, TouristLoginStage.this.guestPassword) {
                        @Override
                        protected final void onLoginSuccess(final String username, final String password, final String userId, final String displayName, final String loginToken, final String userType) {
                            // Saves the session, marks the login type as GUEST_LOGIN, stores the
                            // credentials and turns auto-login off, all before the stage closes.
                            GameController.getInstance().saveLoginInfo(username, password, userId, displayName, loginToken, userType);
                            GameController.getInstance().setLoginType("GUEST_LOGIN");
                            GameController.getInstance().saveCredentials(userId, loginToken);
                            GameController.getInstance().setAutoLogin(false);
                            // Saving the user to the store is posted through GameController, so it
                            // runs after the stage has begun closing. The current time is recorded
                            // with the entry.
                            GameController.getInstance().post(new Runnable() {
                                @Override
                                public final void run() {
                                    long currentTimeMillis = System.currentTimeMillis();
                                    TouristLoginStage.this.accountStore.saveUser(username, password, userId, displayName, loginToken, userType, currentTimeMillis, 1);
                                }
                            });
                            // Closes with false, while goBack closes with true.
                            TouristLoginStage.this.closeStage(false);
                        }

                        @Override
                        protected final void onLoginFailed(final int code, String message) {
                            // Only USERNAME_PASSWORD_ERROR switches to the regular login, after a
                            // 500 ms delay. The message is shown at once for every failure code.
                            GameController.getInstance().postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    if (code == NetworkCode.USERNAME_PASSWORD_ERROR) {
                                        ((OriginalLoginActivity)TouristLoginStage.this.getActivity()).showSyvimexLogin();
                                    }

                                }
                            }, 500L);
                            TouristLoginStage.this.showMessage(message);
                        }
                    }).connect();
                }
            }
        });
        // Toggles the saved-account dropdown. An existing popup is shown or dismissed. When there
        // is none, one is built only if the store holds at least one username.
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (TouristLoginStage.this.dropdownPopup != null) {
                    if (!TouristLoginStage.this.dropdownPopup.isShowing()) {
                        TouristLoginStage.this.dropdownPopup.showAsDropDown(TouristLoginStage.this.usernameField);
                    } else {
                        TouristLoginStage.this.dropdownPopup.dismiss();
                    }

                } else {
                    if (TouristLoginStage.this.accountStore.getUsernames().length > 0) {
                        TouristLoginStage.this.buildDropdown();
                        // A freshly built popup is not yet showing, so this branch always shows
                        // it.
                        if (!TouristLoginStage.this.dropdownPopup.isShowing()) {
                            TouristLoginStage.this.dropdownPopup.showAsDropDown(TouristLoginStage.this.usernameField);
                        } else {
                            TouristLoginStage.this.dropdownPopup.dismiss();
                        }
                    }

                }
            }
        });
        // Measure the login icon so the third-platform icons can take its size
        View loginIcon = this.syvimexLoginIcon;
        // Layout params can be null before the view is attached; the fallback is MATCH_PARENT
        // width and WRAP_CONTENT height.
        ViewGroup.LayoutParams layoutParams = loginIcon.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The parent spec is 0 (UNSPECIFIED, size 0). MeasureSpec.EXACTLY is used only
        // for a fixed pixel height; otherwise height is UNSPECIFIED and the icon takes its natural
        // size.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int heightSpec;
        // For example, a fixed height of 48 px gives EXACTLY 48. MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) are not positive, so they fall to UNSPECIFIED.
        if (layoutParams.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        // Measuring here, before any layout pass, gives setupThirdPartyLogins a real measured
        // width to copy. Without it that width would still be 0.
        loginIcon.measure(widthSpec, heightSpec);
        // The logo is updated only when the store has a type for the last username.
        String lastUsername = this.accountStore.getLastUsername();
        this.usernameField.setText(lastUsername);
        this.accountType = this.accountStore.getUserType(lastUsername);
        if (!TextUtils.isEmpty(this.accountType)) {
            this.updateLogo(this.accountType);
        }

        this.setupThirdPartyLogins(root);
        return root;
    }

    /**
     * Builds a fresh popup listing every saved username except the one in the field, so the list
     * can be empty when that is the only saved name. The popup is as wide as the field, with
     * WRAP_CONTENT height.
     */
    void buildDropdown() {
        ArrayList<HashMap<String, Object>> entries = new ArrayList<HashMap<String, Object>>();
        String[] usernames = this.accountStore.getUsernames();

        for(int i = 0; i < usernames.length; ++i) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            // Compares exactly, case included, against the text currently in the field.
            if (!usernames[i].equals(this.usernameField.getText().toString())) {
                entry.put("name", usernames[i]);
                entries.add(entry);
            }
        }

        // getView is fully overridden, so the "name"/"drawable" mappings given to SimpleAdapter
        // are not used to draw rows.
        this.dropdownAdapter = new DropdownAdapter(this.getActivity(), entries, R.layout.syvimex_fragment_pulldown, new String[]{"name", "drawable"}, new int[]{R.id.dropdown_textview, R.id.dropdown_delete});
        ListView listView = new ListView(this.getActivity());
        listView.setAdapter(this.dropdownAdapter);
        // The popup width is the field's width at build time, and it takes focus so touches
        // outside dismiss it.
        this.dropdownPopup = new PopupWindow(listView, this.usernameField.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.dropdownPopup.setFocusable(true);
        this.dropdownPopup.setOutsideTouchable(true);
        this.dropdownPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.white));
        this.dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                // Clearing the field here is what makes the next toggle rebuild the list.
                dropdownPopup = null;
            }
        });
    }

    /**
     * Serves rows from the given list of {"name": username} maps. Each row shows the account's
     * logo, a delete button and a selection handler.
     */
    final class DropdownAdapter extends SimpleAdapter {
        private List<HashMap<String, Object>> entries;

        public DropdownAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.entries = data;
        }

        @Override
        public final int getCount() {
            return this.entries.size();
        }

        @Override
        public final Object getItem(int position) {
            // Returns the position itself, not the map at that position.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            TouristLoginStage.ViewHolder holder;
            // Inflates a row only when no recycled view is offered. Otherwise it reuses the
            // ViewHolder stored in the view's tag.
            if (convertView == null) {
                holder = TouristLoginStage.this.new ViewHolder();
                convertView = LayoutInflater.from(TouristLoginStage.this.getActivity()).inflate(R.layout.syvimex_fragment_pulldown, null);
                holder.deleteButton = (ImageButton)convertView.findViewById(R.id.dropdown_delete);
                holder.nameView = (TextView)convertView.findViewById(R.id.dropdown_textview);
                holder.logoView = (ImageView)convertView.findViewById(R.id.dropdown_userlogo);
                convertView.setTag(holder);
            } else {
                holder = (TouristLoginStage.ViewHolder)convertView.getTag();
            }

            // Looking up each row's type also overwrites the stage's accountType. Guest rows hide
            // the delete button, so guest accounts cannot be removed here.
            TouristLoginStage.this.accountType = TouristLoginStage.this.accountStore.getUserType(this.entries.get(position).get("name").toString());
            if (TouristLoginStage.this.accountType.equals("syvimex_guest")) {
                holder.logoView.setBackgroundResource(R.drawable.geust_logo_icon);
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.logoView.setBackgroundResource(R.drawable.syvimex_logo_icon);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }

            holder.nameView.setText(this.entries.get(position).get("name").toString());
            // Any touch event selects the row, since the action is not checked, so selection
            // happens on the first touch. Returning true consumes the touch, so the row's click
            // listener does not also run for touches on the name.
            holder.nameView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    TouristLoginStage.this.usernameField.setText((String)DropdownAdapter.this.entries.get(position).get("name"));
                    TouristLoginStage.this.accountType = TouristLoginStage.this.accountStore.getUserType((String)DropdownAdapter.this.entries.get(position).get("name"));
                    TouristLoginStage.this.updateLogo(TouristLoginStage.this.accountType);
                    if (TouristLoginStage.this.dropdownPopup != null) {
                        TouristLoginStage.this.dropdownPopup.dismiss();
                    }

                    return true;
                }
            });
            // Removes the account and dismisses the popup, whose dismiss listener clears the
            // field. If names remain, a new popup is built and shown, so the list reflects the
            // deletion.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (TouristLoginStage.this.accountStore.getUsernames().length > 0) {
                        TouristLoginStage.this.accountStore.removeUser((String)DropdownAdapter.this.entries.get(position).get("name"));
                        TouristLoginStage.this.dropdownPopup.dismiss();
                    }

                    String[] usernames = TouristLoginStage.this.accountStore.getUsernames();
                    if (usernames.length > 0) {
                        TouristLoginStage.this.buildDropdown();
                        TouristLoginStage.this.dropdownPopup.showAsDropDown(TouristLoginStage.this.usernameField);
                    } else if (TouristLoginStage.this.dropdownPopup != null) {
                        TouristLoginStage.this.dropdownPopup.dismiss();
                        TouristLoginStage.this.dropdownPopup = null;
                    }

                }
            });
            // Selecting the row outside the name text does the same as touching the name: fill the
            // field, update the logo, close the popup.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TouristLoginStage.this.usernameField.setText((String)DropdownAdapter.this.entries.get(position).get("name"));
                    TouristLoginStage.this.accountType = TouristLoginStage.this.accountStore.getUserType((String)DropdownAdapter.this.entries.get(position).get("name"));
                    TouristLoginStage.this.updateLogo(TouristLoginStage.this.accountType);
                    TouristLoginStage.this.dropdownPopup.dismiss();
                }
            });
            // Rows are reused, so the selected state is reset on each bind.
            convertView.setSelected(false);
            return convertView;
        }
    }

    /**
     * Any type other than "syvimex_guest" gets the regular logo.
     */
    private void updateLogo(String type) {
        if (type.equals("syvimex_guest")) {
            this.userLogoView.setBackgroundResource(R.drawable.geust_logo_icon);
        } else {
            this.userLogoView.setBackgroundResource(R.drawable.syvimex_logo_icon);
        }
    }

    /**
     * Caches the three child views of a dropdown row so getView skips findViewById on reused rows.
     */
    final class ViewHolder {
        ImageButton deleteButton;
        TextView nameView;
        ImageView logoView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the store when the stage stops; the next login click assigns it a database again.
        this.accountStore.close();
    }

    /**
     * Adds one square icon per enabled third platform, sized to the measured width of
     * syvimexLoginIcon. An empty platform list hides both the row and its divider instead.
     */
    private void setupThirdPartyLogins(View root) {
        // The "GoogleGame" platform is looked up even when it is not enabled; its flag decides
        // whether an enabled GoogleGame entry gets an icon.
        boolean supportGoogle = GameController.getInstance().thirdPlatformManager.getThirdPlatformByName("GoogleGame").isSupportGoogle();
        final List<String> platformNames = GameController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames();
        LinearLayout layout = (LinearLayout)root.findViewById(R.id.touristlogin_tplogin_layout);
        if (platformNames.size() == 0) {
            layout.setVisibility(View.GONE);
            root.findViewById(R.id.touristlogin_tplogin_divider).setVisibility(View.GONE);
        } else {
            for(int i = 0; i < platformNames.size(); ++i) {
                final String platformName = platformNames.get(i);
                ThirdPlatform platform = GameController.getInstance().thirdPlatformManager.getThirdPlatformByName(platformName);
                ImageView icon = new ImageView(root.getContext());
                icon.setImageResource(platform.getIconResource());
                // Uses the width measured in onCreateView, so each icon is a square the size of
                // the main login icon.
                int size = this.syvimexLoginIcon.getMeasuredWidth();
                Resources resources = root.getContext().getResources();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // Only icons after the first get a left margin. With three platforms, the second
                // and third are spaced and the first is flush.
                if (i > 0) {
                    params.leftMargin = (int)resources.getDimension(R.dimen.syvimex_layout_value_12);
                }

                icon.setLayoutParams(params);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The activity receives the platform name under the key "tpName".
                        bundle.putString("tpName", platformName);
                        ((OriginalLoginActivity)getActivity()).startThirdPlatformLogin(bundle);
                    }
                });
                // Without the flag, a GoogleGame icon is created but not added to the row.
                if (!supportGoogle) {
                    if (!platformName.equalsIgnoreCase("GoogleGame")) {
                        layout.addView(icon);
                    }
                } else {
                    layout.addView(icon);
                }
            }

        }
    }

    @Override
    public final Stage getPreviousStage() {
        return this.parentStage;
    }

    @Override
    protected final void goBack() {
        // Runs the base back handling first, then closes the stage with true.
        super.goBack();
        this.closeStage(true);
    }
}
