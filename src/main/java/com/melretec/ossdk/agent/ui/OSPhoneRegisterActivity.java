/*
 * Phone registration form whose fields are read only when register is pressed. bindAreaCodePicker
 * fills the inherited areaCode, and bindSmsCodeButton, given apiType "1", stores the serial of the
 * texted code in smsSerial. The register request sends both, with the trimmed number, code and
 * password, once isPhoneFormComplete passes.
 */
package com.melretec.ossdk.agent.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.net.ApiClient;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.widget.SendAgainButton;

/**
 * Phone registration: area code, phone number, the SMS code the server texts, and a password.
 */
public class OSPhoneRegisterActivity extends BaseActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId("fyos_activity_phone_register"));
    final EditText phoneInput = findViewById(getViewId("et_account"));
    final EditText codeInput = findViewById(getViewId("et_code"));
    final EditText pwdInput = findViewById(getViewId("et_pwd"));
    bindAreaCodePicker(findViewById(getViewId("tv_area_code")));
    bindSmsCodeButton((SendAgainButton) findViewById(getViewId("btn_send_code")), phoneInput, "1");

    findViewById(getViewId("btn_register")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        // The form is refused until a code has been requested and answered, since smsSerial stays
        // null until the server's success reply. A typed code alone is not enough.
        if (isPhoneFormComplete(phone, code, pwd)) {
          SdkApiClient.getInstance().requestPhoneRegister(activity, areaCode, phone, smsSerial, code, pwd);
          ApiClient.getInstance().reportStatistic("102", null, 0);
        }
      }
    });
    // Back only closes this screen and returns to whatever opened it. Close cancels the login and
    // finishes every SDK screen on the ActivityStack.
    findViewById(getViewId("iv_back")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    findViewById(getViewId("iv_close")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        handleClose();
        ActivityStack.getInstance().finishAll();
      }
    });
  }
}
