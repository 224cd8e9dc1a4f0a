package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.LoginCallbacks;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.melretec.ossdk.agent.widget.AreaCodePopup;
import com.melretec.ossdk.agent.widget.SendAgainButton;

/**
 * Base of the SDK screens: each open screen is on the ActivityStack, so a finished flow can close
 * them all. loginMode routes login results: 0 to the login listener, 1 to the switch-account one.
 */
public class BaseActivity extends Activity {
  /**
   * This is static, so all screens share one mode, and the last start() call sets it for the whole
   * flow.
   */
  public static int loginMode = 0;
  protected Activity activity;
  protected int loginType;
  /** The area code picked on a phone screen, and the serial of the SMS code sent. */
  protected String areaCode;
  protected String smsSerial;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    // Without the extra, loginType is 0.
    loginType = getIntent().getIntExtra("loginType", 0);
    // Each screen is pushed here and removed in onDestroy, so finishAll reaches every SDK screen
    // that is still alive.
    ActivityStack.getInstance().push(this);
  }

  @Override protected void onDestroy() {
    // The screen is removed before super.onDestroy so the stack never lists a screen that is being
    // destroyed.
    ActivityStack.getInstance().remove(this);
    super.onDestroy();
  }

  protected int getLayoutId(String name) {
    return ResourceLib.getLayoutId(name);
  }

  protected int getViewId(String name) {
    return ResourceLib.getViewID(name);
  }

  protected int getStringId(String name) {
    return ResourceLib.getStringId(name);
  }

  /**
   * Shows the string resource of that name.
   */
  protected void showToast(String resName) {
    ToastUtil.showCustomToast(getString(getStringId(resName)));
  }

  protected void hideSoftInput() {
    View focus = getCurrentFocus();
    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // With no focused view, the keyboard is left as it is.
    if (focus != null && manager != null) {
      manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
  }

  /**
   * The user closed the SDK window: the login is cancelled.
   */
  protected void handleClose() {
    LoginCallbacks.notifyLoginCancel();
  }

  /**
   * Whether a phone form is complete: the number, the SMS code that was sent, and a password of 6
   * to 20 characters; the first missing piece is told with its toast.
   */
  protected boolean isPhoneFormComplete(String phone, String code, String pwd) {
    if (TextUtils.isEmpty(phone)) {
      showToast("fyos_please_input_phone_num");
    } else if (TextUtils.isEmpty(code) || smsSerial == null) {
      showToast("fyos_please_input_code");
    } else if (!AppUtils.isValidPasswordLength(pwd)) {
      showToast("fyos_input_correct_pwd");
    } else {
      return true;
    }
    return false;
  }

  /**
   * Shows the default area code and lets the user pick another from the server's list.
   */
  protected void bindAreaCodePicker(final TextView areaCodeText) {
    // Every bind resets areaCode to the default, discarding any earlier pick on this screen.
    areaCode = ConfigManager.getInstance().getDefaultAreaCode(this);
    areaCodeText.setText(areaCode);
    areaCodeText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AreaCodePopup.createAreaCodePopup(activity, new AreaCodePopup.SelectListener() {
          // Left empty: this popup only picks area codes.
          @Override public void onSelectUser(UserInfo user) {
          }

          @Override public void onSelectAreaCode(String name, String code) {
            areaCode = code;
            areaCodeText.setText(code);
          }
        }).showAsDropDown(areaCodeText);
      }
    });
  }

  /**
   * The button asks the server to text a code to the phone number (apiType "1" to register, "2"
   * to reset the password) and counts down; a refused request ends the countdown.
   */
  protected void bindSmsCodeButton(final SendAgainButton button, final EditText phoneInput, final String apiType) {
    button.setCountDownListener(new SendAgainButton.CountDownListener() {
      @Override public boolean canRequestCode() {
        // A blank or whitespace-only number blocks the request.
        return !TextUtils.isEmpty(phoneInput.getText().toString().trim());
      }

      @Override public void onRequestCode() {
        // areaCode is read when the request is sent, so a pick made after binding applies.
        SdkApiClient.getInstance().requestSmsCode(activity, apiType, areaCode,
            phoneInput.getText().toString().trim(), new SdkApiClient.ResponseCallback() {
              @Override public void onSuccess(String serial, String countDown) {
                // Only the serial is kept. The server's countDown value is not used here.
                smsSerial = serial;
              }

              @Override public void onFailed(int code, String msg) {
                ToastUtil.showCustomToast(msg);
                button.finishCountDown();
              }
            });
      }

      @Override public void onRequestBlocked() {
        showToast("fyos_please_input_phone_num");
      }

      @Override public void onCountDownFinish() {
      }
    });
  }
}
