/*
 * Lets a user recover a password either on the email reset screen, which the email button opens
 * with the current loginType, or on this screen's phone form. The phone button only makes that
 * form visible; nothing here hides it again. A phone reset takes two server steps. First the SMS
 * code is checked with the area code, phone and SMS serial. Only after that check succeeds is the
 * new password sent with the same values.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.melretec.ossdk.agent.widget.SendAgainButton;

/**
 * Chooses how to recover a password: by email (the email reset screen) or by phone, with the
 * phone form shown here: the SMS code is verified, then the new password set.
 */
public class OSSelectRecoveryModeActivity extends BaseActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId("fyos_activity_select_recovery"));
    final View phoneForm = findViewById(getViewId("ll_phone_reset"));
    final EditText phoneInput = findViewById(getViewId("et_account"));
    final EditText codeInput = findViewById(getViewId("et_code"));
    final EditText pwdInput = findViewById(getViewId("et_pwd"));
    bindAreaCodePicker(findViewById(getViewId("tv_area_code")));
    bindSmsCodeButton((SendAgainButton) findViewById(getViewId("btn_send_code")), phoneInput, "2");

    findViewById(getViewId("btn_email_recovery")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(activity, OSForgetPasswordActivity.class);
        intent.putExtra("loginType", loginType);
        startActivity(intent);
      }
    });
    findViewById(getViewId("btn_phone_recovery")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        phoneForm.setVisibility(View.VISIBLE);
      }
    });
    findViewById(getViewId("btn_reset")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        final String phone = phoneInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();
        final String pwd = pwdInput.getText().toString().trim();
        // Nothing is sent unless isPhoneFormComplete accepts all three trimmed values.
        if (isPhoneFormComplete(phone, code, pwd)) {
          // The reply comes through the callback, so resetPhonePassword never runs with a code
          // that failed the check; a failure shows the server's message and leaves the form as it
          // is.
          SdkApiClient.getInstance().verifySmsCode(activity, areaCode, phone, smsSerial, code,
              new SdkApiClient.VerifyCallback() {
                @Override public void onSuccess() {
                  // The reset reuses the code that was just verified, and no callback is passed,
                  // so this screen learns nothing of the reset's outcome.
                  SdkApiClient.getInstance().resetPhonePassword(activity, areaCode, phone, smsSerial, code, pwd);
                }

                @Override public void onFailure(String message) {
                  ToastUtil.showCustomToast(message);
                }
              });
        }
      }
    });
    findViewById(getViewId("iv_back")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Back closes just this screen, while the close icon below ends every screen in
        // ActivityStack.
        finish();
      }
    });
    findViewById(getViewId("iv_close")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // handleClose runs before finishAll, while this activity is still open.
        handleClose();
        ActivityStack.getInstance().finishAll();
      }
    });
  }
}
