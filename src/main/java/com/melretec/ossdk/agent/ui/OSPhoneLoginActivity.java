/*
 * Phone-and-password login screen. The area code starts at the config's default through
 * bindAreaCodePicker and is kept in the inherited areaCode field, which the picker or a chosen
 * saved account can change. The login button sends that code, with the trimmed number and
 * password, to SdkApiClient. Register and password recovery open on top of this screen, while back
 * and close both replace it with the login chooser.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.net.ApiClient;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.UserInfoStore;
import com.melretec.ossdk.agent.widget.AreaCodePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone and password login, with the area code picked from the server's list and the saved phone
 * accounts offered for filling in.
 */
public class OSPhoneLoginActivity extends BaseActivity {
  private TextView areaCodeText;
  private EditText phoneInput;
  private EditText pwdInput;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId("fyos_activity_phone_login"));
    areaCodeText = findViewById(getViewId("tv_area_code"));
    phoneInput = findViewById(getViewId("et_account"));
    pwdInput = findViewById(getViewId("et_pwd"));
    // This fills areaCode before any click can read it; the login request depends on that field
    // being set.
    bindAreaCodePicker(areaCodeText);

    findViewById(getViewId("iv_multi_account")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showSavedPhoneAccounts(v);
      }
    });
    findViewById(getViewId("btn_login")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String phone = phoneInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
          showToast("fyos_please_input_phone_num");
          return;
        }
        // Login needs no SMS code, so only the number and the password length are checked here,
        // not the full isPhoneFormComplete check.
        if (!AppUtils.isValidPasswordLength(pwd)) {
          showToast("fyos_input_correct_pwd");
          return;
        }
        // The last argument passes the config's isPasswordEnabled flag through unchanged. The
        // statistic below is reported on every click that passes the checks, whatever the login
        // result.
        SdkApiClient.getInstance().requestPhoneLogin(activity, areaCode, phone, pwd,
            ConfigManager.getInstance().isPasswordEnabled());
        ApiClient.getInstance().reportStatistic("104", null, 0);
      }
    });
    findViewById(getViewId("btn_register")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        open(OSPhoneRegisterActivity.class);
      }
    });
    findViewById(getViewId("rela_forget_pwd")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        open(OSSelectRecoveryModeActivity.class);
      }
    });
    // open does not finish this screen, so this route finishes it itself. Back and close share the
    // route, and neither reports a cancel.
    View.OnClickListener toChooser = new View.OnClickListener() {
      @Override public void onClick(View v) {
        open(OS3LoginDynaActivity.class);
        finish();
      }
    };
    findViewById(getViewId("iv_back")).setOnClickListener(toChooser);
    findViewById(getViewId("iv_close")).setOnClickListener(toChooser);
  }

  /**
   * Carries loginType on to the next screen and leaves this one open beneath it, so going back
   * from register or recovery returns here.
   */
  private void open(Class<?> screen) {
    Intent intent = new Intent(activity, screen);
    intent.putExtra("loginType", loginType);
    startActivity(intent);
  }

  private void showSavedPhoneAccounts(View anchor) {
    final List<UserInfo> phoneUsers = new ArrayList<>();
    for (UserInfo user : UserInfoStore.getSavedUsers()) {
      // Only tag 1 (phone) accounts are offered; with none saved, the button does nothing.
      if (user.getTag() == 1) {
        phoneUsers.add(user);
      }
    }
    if (phoneUsers.isEmpty()) {
      return;
    }
    // The one-element array lets the delete listener, built before createUserPopup returns, reach
    // the popup it belongs to.
    final AreaCodePopup[] popup = new AreaCodePopup[1];
    popup[0] = AreaCodePopup.createUserPopup(this, phoneUsers, new AreaCodePopup.SelectListener() {
      @Override public void onSelectUser(UserInfo user) {
        // Picking an account overwrites all three inputs and areaCode, so the next login uses the
        // saved area code.
        areaCode = user.getAreaCode();
        areaCodeText.setText(areaCode);
        phoneInput.setText(user.getPhoneNum());
        pwdInput.setText(user.getPassword());
      }

      @Override public void onSelectAreaCode(String name, String code) {
      }
    }, new AreaCodePopup.DeleteListener() {
      @Override public void onDelete(UserInfo user) {
        // Removes the account from the store and from the list the popup was built with, then
        // refreshes so the row disappears.
        UserInfoStore.removeUser(user);
        phoneUsers.remove(user);
        popup[0].refresh();
      }
    });
    popup[0].showAsDropDown(anchor);
  }
}
