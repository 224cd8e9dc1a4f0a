/*
 * Screen where the user enters an email to request a password reset. After checks for an empty
 * value and the email format, SdkApiClient.requestResetPassword runs at most once per four
 * seconds; back closes only this screen, while close runs handleClose and finishes every activity
 * in ActivityStack.
 */
package com.melretec.ossdk.agent.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.ToastUtil;

public class OSForgetPasswordActivity extends BaseActivity {
  private EditText accountInput;

  private long lastSendTime;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId("fyos_activity_foget_pwd"));

    bindViews();
    bindListeners();
  }

  private void bindViews() {
    accountInput = findViewById(getViewId("et_account"));
  }

  private void bindListeners() {
    findViewById(getViewId("iv_back")).setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    findViewById(getViewId("iv_close")).setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        handleClose();
        ActivityStack.getInstance().finishAll();
      }
    });

    findViewById(getViewId("btn_send")).setOnClickListener(new android.view.View.OnClickListener() {
      @Override public void onClick(View v) {
        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
          ToastUtil.showCustomToast(getString(getStringId("fyos_account_is_empty")));
          return;
        }
        if (!AppUtils.isEmail(account)) {
          ToastUtil.showCustomToast(getString(getStringId("fyos_account_is_not_email")));
          return;
        }
        // Taps are ignored without feedback until more than 4,000 ms have passed since the last
        // accepted send: after a send at 0 ms, the next one goes through only from 4,001 ms.
        if (System.currentTimeMillis() - lastSendTime > 4 * 1000) {
          lastSendTime = System.currentTimeMillis();
          SdkApiClient.getInstance().requestResetPassword(activity, account);
        }
      }
    });
  }
}
