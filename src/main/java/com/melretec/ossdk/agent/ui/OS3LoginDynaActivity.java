package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melretec.ossdk.agent.login.DeviceLogin;
import com.melretec.ossdk.agent.login.FacebookLogin;
import com.melretec.ossdk.agent.login.GooglePlugin;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.ThirdLoginInfo;
import com.melretec.ossdk.agent.util.AppConfig;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.UserInfoStore;

/**
 * The login chooser: a button for each login the server offers (guest, Google, Facebook), and,
 * for platform accounts, email login and, when the server enables mobile, phone login. Closing it
 * cancels the login.
 */
public class OS3LoginDynaActivity extends BaseActivity {

  /**
   * loginMode 0 is a login, 1 an account switch; results are routed by it.
   */
  public static void start(Activity activity, int loginMode, boolean isChangeUser) {
    // The static mode is set before the screen starts, so it is already in place when the
    // chooser's results are routed.
    BaseActivity.loginMode = loginMode;
    Intent intent = new Intent(activity, OS3LoginDynaActivity.class);
    // The same mode also travels as the loginType extra, which BaseActivity reads into loginType.
    intent.putExtra("loginType", loginMode);
    activity.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId("fyos_activity_login_dyna"));
    // Only a session stored by a login started here counts as its result.
    UserInfoStore.takeSessionStored();

    LinearLayout buttons = findViewById(getViewId("ll_login_buttons"));
    // Each server entry gives one button; an empty list shows no third-party buttons.
    for (final ThirdLoginInfo info : ConfigManager.getInstance().getThirdLoginInfoList()) {
      Button button = new Button(this);
      button.setText(info.loginName);
      // The drawable name also picks the login in loginWith. A name other than fyos_guest,
      // fyos_google or fyos_facebook gives a button that does nothing.
      button.setCompoundDrawablesWithIntrinsicBounds(0, ResourceLib.getDrawableId(info.drawableTopName), 0, 0);
      button.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          loginWith(info.drawableTopName);
        }
      });
      buttons.addView(button);
    }

    View emailLogin = findViewById(getViewId("btn_email_login"));
    View phoneLogin = findViewById(getViewId("btn_phone_login"));
    emailLogin.setVisibility(ConfigManager.getInstance().isFoyoVip() ? View.VISIBLE : View.GONE);
    // Phone login needs both the VIP setting and the mobile setting; email login needs only the
    // VIP setting.
    phoneLogin.setVisibility(ConfigManager.getInstance().isFoyoVip()
        && ConfigManager.getInstance().isMobileEnabled() ? View.VISIBLE : View.GONE);
    emailLogin.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        open(OSEmailLoginActivity.class);
      }
    });
    phoneLogin.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        open(OSPhoneLoginActivity.class);
      }
    });
    findViewById(getViewId("iv_close")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The cancel is reported before the screen closes.
        handleClose();
        finish();
      }
    });
  }

  private void loginWith(String name) {
    if ("fyos_guest".equals(name)) {
      DeviceLogin.getInstance().login();
    } else if ("fyos_google".equals(name)) {
      AppConfig.sizeLimit = 50;
      GooglePlugin.getInstance().signIn();
    } else if ("fyos_facebook".equals(name)) {
      AppConfig.sizeLimit = 51;
      FacebookLogin.getInstance().login();
    }
  }

  /**
   * The login screens come back here through a new chooser, so this one closes.
   */
  private void open(Class<? extends Activity> screen) {
    Intent intent = new Intent(activity, screen);
    // The loginType is passed on, so the next screen keeps login and switch results apart.
    intent.putExtra("loginType", loginType);
    startActivity(intent);
    // This chooser closes, so going back from the login screen does not return to it.
    finish();
  }
}
