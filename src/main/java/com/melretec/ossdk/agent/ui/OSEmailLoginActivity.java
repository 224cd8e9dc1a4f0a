/*
 * Screen for signing in with an email address and password. onCreate reads the launching intent
 * first, then looks up views, builds the saved-account dropdown, attaches the click handlers and
 * sets the remember-password checkbox. The login button checks both fields locally, accepts at
 * most one tap per two seconds, and hands the credentials and the checkbox state to SdkApiClient.
 * Saved accounts are reloaded from UserInfoStore each time the dropdown opens, and picking one
 * fills both fields. Back and close normally return to OS3LoginDynaActivity, but close only
 * reports a cancelled login when this screen was opened from OSForgetPasswordActivity.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.melretec.ossdk.agent.adapter.UserAccountAdapter;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.net.ApiClient;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.LoginCallbacks;
import com.melretec.ossdk.agent.util.Logger;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.UserInfoStore;

import java.util.List;

public class OSEmailLoginActivity extends BaseActivity {
  private EditText accountInput;
  private EditText pwdInput;
  private CheckBox savePwdCheck;
  private ImageView showPwdIcon;
  /**
   * True while the password is masked; the eye icon flips it so the next tap knows which mode to
   * switch to.
   */
  private boolean pwdHidden = true;
  private ImageView multiAccountIcon;
  private ImageView backIcon;
  private RelativeLayout accountLayout;
  private PopupWindow accountPopup;
  private View popupContentView;
  private ListView accountListView;
  /**
   * Accounts read when the dropdown last opened; the item click handler picks the chosen account
   * from it by list position.
   */
  private List<UserInfo> savedUsers;
  /**
   * Time in milliseconds of the last accepted login tap; starting at 0 lets the first tap through.
   */
  private long lastLoginClickTime = 0;
  /**
   * Account passed in by the caller; when present, its nickname fills the account field and the
   * hardware back key is swallowed.
   */
  private UserInfo currUserInfo;
  private UserAccountAdapter userAdapter;
  private int fromType = 0;
  private String fromPage = "";
  /**
   * Set when fromPage names OSForgetPasswordActivity, ignoring case; it changes what the close
   * icon does.
   */
  private boolean fromForgetPassword = false;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId("fyos_activity_email_login"));

    Intent intent = getIntent();
    if (intent != null) {
      fromType = intent.getIntExtra("fromType", 0);
      currUserInfo = (UserInfo) intent.getSerializableExtra("currUserInfo");
      // getStringExtra gives null when the extra is absent, and the isEmpty check below covers
      // that before equalsIgnoreCase runs.
      fromPage = intent.getStringExtra("fromPage");
      if (!TextUtils.isEmpty(fromPage) && fromPage.equalsIgnoreCase(
          "OSForgetPasswordActivity")) {
        fromForgetPassword = true;
      }
    }

    // bindViews runs first because bindListeners and initSavePwdState use the views it finds, and
    // it reads currUserInfo set above; initAccountPopup precedes bindListeners because the
    // dropdown handler uses the popup.
    bindViews();
    initAccountPopup();
    bindListeners();
    initSavePwdState();
  }

  /**
   * The checkbox starts from the stored setting, and its state at the moment of the login tap is
   * what requestEmailLogin receives.
   */
  private void initSavePwdState() {
    savePwdCheck.setChecked(ConfigManager.getInstance().isPasswordEnabled());
  }

  private void bindViews() {
    savePwdCheck = findViewById(getViewId("ck_savepwd"));
    showPwdIcon = findViewById(getViewId("iv_show_pwd"));
    accountInput = findViewById(getViewId("et_account"));
    pwdInput = findViewById(getViewId("et_pwd"));
    multiAccountIcon = findViewById(getViewId("iv_multi_account"));
    accountLayout = findViewById(getViewId("rela_account"));
    backIcon = findViewById(getViewId("iv_back"));
    backIcon.setImageResource(ResourceLib.getDrawableId("fyos_home"));
    // Prefills with the passed account's nickname, not its email, so the user may still need to
    // edit it before the email check passes.
    if (currUserInfo != null) {
      accountInput.setText(currUserInfo.getNickName());
    }

    // Start masked, matching the initial true value of pwdHidden.
    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
  }

  private void bindListeners() {
    backIcon.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        goToDynaLogin();
        finish();
      }
    });

    findViewById(getViewId("iv_close")).setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        // From the forget-password flow, close notifies the login callbacks of a cancel instead of
        // going back to the dynamic login screen.
        if (OSEmailLoginActivity.this.fromForgetPassword) {
          LoginCallbacks.notifyLoginCancel();
          finish();
        } else {
          goToDynaLogin();
          finish();
        }
      }
    });

    findViewById(getViewId("btn_register")).setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent i = new Intent(activity, OSEmailRegisterActivity.class);
        i.putExtra("loginType", loginType);
        // The register screen opens phone registration only when fromType2 is 2; with any other
        // value its phone button just closes it.
        i.putExtra("fromType2", 2);
        startActivity(i);
      }
    });

    findViewById(getViewId("btn_login")).setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        String email = accountInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();

        // An address that fails the format check or is empty shows a toast and sends nothing.
        if (!AppUtils.isEmail(email) || TextUtils.isEmpty(email)) {
          showToast("fyos_account_is_not_email");
          return;
        }

        // The password must be non-empty and pass AppUtils.isValidPasswordLength, otherwise a
        // toast is shown and no request is made.
        if (TextUtils.isEmpty(pwd) || (!AppUtils.isValidPasswordLength(pwd))) {
          showToast("fyos_input_correct_pwd");
          return;
        }

        // Only taps more than 2,000 ms apart are accepted: a tap at 10,000 ms after an accepted
        // one at 9,000 ms shows the too-fast toast, and the timestamp is updated only on accepted
        // taps.
        if (System.currentTimeMillis() - lastLoginClickTime > 2000) {
          lastLoginClickTime = System.currentTimeMillis();
          SdkApiClient.getInstance()
              .requestEmailLogin(activity, email, pwd, savePwdCheck.isChecked());
          ApiClient.getInstance().reportStatistic("104", null, 0);
        } else {
          Logger.logDebug("click login too fast");
          showToast("fyos_click_so_fast");
        }
      }
    });

    findViewById(getViewId("rela_forget_pwd")).setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent;
        // With mobile recovery enabled the user first chooses how to recover; otherwise the email
        // reset screen opens directly.
        if (ConfigManager.getInstance().isMobileEnabled()) {
          intent = new Intent(activity, OSSelectRecoveryModeActivity.class);
        } else {
          intent = new Intent(activity, OSForgetPasswordActivity.class);
        }
        intent.putExtra("loginType", loginType);
        startActivity(intent);
      }
    });

    showPwdIcon.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        // Switches masking and icon together so pwdHidden always matches what the field shows.
        if (pwdHidden) {
          showPwdIcon.setImageResource(ResourceLib.getDrawableId("fyos_pwd_show"));
          pwdHidden = false;
          pwdInput.setInputType(144);
          pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
          showPwdIcon.setImageResource(ResourceLib.getDrawableId("fyos_pwd_hide"));
          pwdHidden = true;
          pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
          pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
      }
    });

    multiAccountIcon.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        // The same icon toggles the dropdown: a second tap while it is showing closes it.
        if (accountPopup.isShowing()) {
          accountPopup.dismiss();
        } else {
          hideSoftInput();
          // Reloaded on every open so accounts saved meanwhile are included; when none are stored,
          // nothing is shown.
          savedUsers = UserInfoStore.getSavedUsers();
          if (savedUsers.size() > 0) {
            // The adapter is created once and gets the list from the first open; later opens only
            // call notifyDataSetChanged on it.
            if (userAdapter == null) {
              userAdapter = new UserAccountAdapter(activity, 0);
              userAdapter.setPopupWindow(accountPopup);
              userAdapter.setUsers(savedUsers);
              accountListView.setAdapter(userAdapter);
            } else {
              userAdapter.notifyDataSetChanged();
            }

            // 设置popWindow的宽度
            accountPopup.setWidth(accountLayout.getWidth());

            accountPopup.setFocusable(true);
            // Anchored under the account row, at that row's width set just above.
            accountPopup.showAsDropDown(accountLayout);
            accountPopup.update();
          }
        }
      }
    });
  }

  private void initAccountPopup() {
    popupContentView = LayoutInflater.from(this)
        .inflate(ResourceLib.getLayoutId("fyos_list_user"), null);
    accountListView =
        popupContentView.findViewById(ResourceLib.getViewID("lv_userlist"));
    // The width given here is replaced by the account row's width before each showing.
    accountPopup = new PopupWindow(popupContentView, 90, ViewGroup.LayoutParams.WRAP_CONTENT);
    accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    accountPopup.setOutsideTouchable(true);
    accountPopup.setFocusable(true);

    accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, android.view.View view, int position,
          long id) {
        if (accountListView == null) return;
        // The position indexes savedUsers; the chosen entry fills its email and stored password,
        // then the popup closes.
        UserInfo user = savedUsers.get(position);
        if (user == null) {
          return;
        }
        String account = user.getEmail();
        accountInput.setText(account);
        pwdInput.setText(user.getPassword());
        accountPopup.dismiss();
      }
    });

    accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override public void onDismiss() {
      }
    });
  }

  /**
   * Opens the dynamic login screen with isVisible false and loginType 0; both callers finish this
   * screen right after.
   */
  private void goToDynaLogin() {
    Intent intent =
        new Intent(activity, OS3LoginDynaActivity.class);
    intent.putExtra("isVisible", false);
    intent.putExtra("loginType", 0);
    startActivity(intent);
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // While an account was passed in, the back key is consumed and does nothing; otherwise default
    // handling applies.
    if (keyCode == KeyEvent.KEYCODE_BACK && currUserInfo != null) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
