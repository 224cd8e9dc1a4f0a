/*
 * Screen for creating an account with an email and password. onCreate reads fromType2 from the
 * intent extras, looks up the views, attaches handlers and then fills hint, agreement text and
 * checkbox states from ConfigManager. The submit button checks the email, a 6 to 20 character
 * password and the agreement box, then sends at most one registration request per two seconds
 * through SdkApiClient. Tapping the agreement text opens the configured URL, and the phone button
 * either continues to OSPhoneRegisterActivity or just closes this screen, depending on fromType2.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.net.ApiClient;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;

public class OSEmailRegisterActivity extends BaseActivity {
  private EditText accountInput, pwdInput;
  private boolean pwdVisible = false;
  private CheckBox agreementCheck;
  private ImageView showPwdIcon;
  private long lastRegisterClickTime;
  private int fromType2;
  private TextView agreementText;
  private Button phoneRegisterButton;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceLib.getLayoutId("fyos_activity_email_register"));
    // Requires the launching intent to carry an int extra named fromType2; OSEmailLoginActivity
    // passes 2.
    fromType2 = (int) getIntent().getExtras().get("fromType2");
    bindViews();
    bindListeners();
    initViewState();
  }

  private void initViewState() {
    String agreement = getString(ResourceLib.getStringId("fyos_need_agreement"));
    SpannableString span = new SpannableString(agreement);
    // Colors from index 1 up to but not including the last character, so the first and last
    // characters keep the default color; for a 10-character string that is indices 1 to 8.
    span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9703")), 1, agreement.length() - 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    agreementText.setText(span);
    accountInput.setHint(ConfigManager.getInstance().getAccountHint());
    // The checkbox starts from the stored agreement state, and submission is refused while it is
    // unchecked.
    agreementCheck.setChecked(ConfigManager.getInstance().isAgreementAccepted());
    phoneRegisterButton.setVisibility(
        ConfigManager.getInstance().isMobileEnabled() ? View.VISIBLE : View.GONE);
  }

  private void bindViews() {
    accountInput = findViewById(getViewId("et_account"));
    pwdInput = findViewById(getViewId("et_pwd"));
    agreementCheck = findViewById(getViewId("cb_register_agreement"));
    showPwdIcon = findViewById(getViewId("iv_show_pwd"));
    agreementText = findViewById(getViewId("tv_agreement"));
    phoneRegisterButton = findViewById(getViewId("btn_phone_register"));
  }

  private void bindListeners() {
    findViewById(getViewId("iv_back")).setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        OSEmailRegisterActivity.this.finish();
      }
    });

    findViewById(getViewId("iv_close")).setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        // Besides handleClose, finishAll ends every activity held by ActivityStack, closing the
        // whole login flow rather than just this screen.
        handleClose();
        ActivityStack.getInstance().finishAll();
      }
    });

    findViewById(getViewId("btn_login")).setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        // Spaces are removed everywhere in the address, not only at the ends.
        String account = accountInput.getText().toString().trim().replace(" ", "");
        String pwd = pwdInput.getText().toString().trim();
        if (!AppUtils.isEmail(account) || TextUtils.isEmpty(account)) {
          ToastUtil.showCustomToast(getString(getStringId("fyos_account_is_not_email")));
          return;
        }

        int pwdLength = pwd.length();
        // Bounds are inclusive: 6 and 20 characters pass, while 5 or 21 show the toast.
        if (TextUtils.isEmpty(pwd) || pwdLength < 6 || pwdLength > 20) {
          ToastUtil.showCustomToast(getString(getStringId("fyos_input_correct_pwd")));
          return;
        }

        if (!agreementCheck.isChecked()) {
          ToastUtil.showCustomToast(getString(getStringId("fyos_agreement")));
          return;
        }

        // Taps within 2,000 ms of the last accepted one are dropped without any message; the
        // timestamp changes only when a request is sent.
        if (System.currentTimeMillis() - lastRegisterClickTime > 2000) {
          lastRegisterClickTime = System.currentTimeMillis();
          SdkApiClient.getInstance()
              .requestEmailRegister(OSEmailRegisterActivity.this, account, pwd,
                  agreementCheck.isChecked());
          ApiClient.getInstance().reportStatistic("102", null, 0);
        }
      }
    });

    agreementText.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        String agreementUrl = ConfigManager.getInstance().getAgreementUrl();
        // Only an exactly empty string is skipped; any other value is parsed and handed to the
        // system as a view intent.
        if ("".equals(agreementUrl)) {
          return;
        }
        Uri uri = Uri.parse(agreementUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
      }
    });

    showPwdIcon.setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        // Each tap flips pwdVisible and switches the field between the two input types, changing
        // the icon with it.
        if (pwdVisible) {
          pwdVisible = false;
          showPwdIcon.setImageResource(ResourceLib.getDrawableId("fyos_pwd_show"));
          pwdInput.setInputType(144);
        } else {
          pwdVisible = true;
          showPwdIcon.setImageResource(ResourceLib.getDrawableId("fyos_pwd_hide"));
          pwdInput.setInputType(129);
        }
      }
    });

    findViewById(getViewId("btn_phone_register")).setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        // Only a launch with fromType2 equal to 2 continues to phone registration, passing the
        // same values on; otherwise this screen closes.
        if (fromType2 == 2) {
          Intent i = new Intent(activity, OSPhoneRegisterActivity.class);
          i.putExtra("fromType", 1);
          i.putExtra("fromType2", 2);
          i.putExtra("loginType", loginType);
          startActivity(i);
        } else {
          OSEmailRegisterActivity.this.finish();
        }
      }
    });
  }
}
