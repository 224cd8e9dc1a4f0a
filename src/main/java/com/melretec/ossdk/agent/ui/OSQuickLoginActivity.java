/*
 * Quick-login screen built around currentUser: the remembered account, or the stored user when
 * none is remembered. The account row shows phone accounts as area code plus number and others by
 * email. The popup list, fed from UserInfoStore, lets another saved account become currentUser.
 * Registering with CallbackManager in onCreate and removing in onDestroy keeps the list in step
 * with deletions while this screen lives.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melretec.ossdk.agent.adapter.UserAccountAdapter;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.observer.CallbackManager;
import com.melretec.ossdk.agent.observer.ChangeListener;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.UserInfoStore;

/**
 * Quick login with the remembered account and its saved password. Another saved account can be
 * picked (or deleted) from the list, or the chooser opened for any other login.
 */
public class OSQuickLoginActivity extends BaseActivity implements ChangeListener {
  private UserInfo currentUser;
  private TextView accountText;
  private PopupWindow accountPopup;
  private UserAccountAdapter userAdapter;

  /**
   * Sets the shared static loginMode before starting, and passes the same value as loginType for
   * the screens opened from here.
   */
  public static void start(Activity activity, int loginMode, boolean isChangeUser) {
    BaseActivity.loginMode = loginMode;
    Intent intent = new Intent(activity, OSQuickLoginActivity.class);
    intent.putExtra("loginType", loginMode);
    activity.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId("fyos_activity_quick_login"));
    currentUser = UserInfoStore.getRememberedUser();
    // showAccount and login both dereference currentUser, so one of the two lookups must return an
    // account.
    if (currentUser == null) {
      currentUser = UserInfoStore.getUserInfo();
    }
    accountText = findViewById(getViewId("tv_account"));
    showAccount();
    initAccountPopup();
    CallbackManager.getInstance().addListener(this);

    findViewById(getViewId("iv_multi_account")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // An empty list leaves the popup closed. Its width is matched to the account row each time
        // it opens.
        if (userAdapter.getCount() > 0) {
          accountPopup.setWidth(accountText.getWidth());
          accountPopup.showAsDropDown(accountText);
        }
      }
    });
    findViewById(getViewId("btn_login")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        login();
      }
    });
    findViewById(getViewId("btn_other_account")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Replaces this screen with the chooser, keeping the same loginMode.
        OS3LoginDynaActivity.start(activity, loginMode, false);
        finish();
      }
    });
    findViewById(getViewId("iv_close")).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Closing reports a login cancel through handleClose, then finishes.
        handleClose();
        finish();
      }
    });
  }

  @Override protected void onDestroy() {
    CallbackManager.getInstance().removeListener(this);
    super.onDestroy();
  }

  /**
   * A saved account was deleted from the list.
   */
  @Override public void onChanged() {
    // Reloads the whole saved list rather than dropping one row, so the item click below also uses
    // it to redraw after the current user changes.
    userAdapter.setUsers(UserInfoStore.getSavedUsers());
    userAdapter.notifyDataSetChanged();
  }

  /**
   * An account without a saved password goes to the email login with the account filled in.
   */
  private void login() {
    // With a saved password, tag 1 logs in by area code and number, and any other tag logs in by
    // email. Both pass true as the last flag.
    if (!currentUser.isRememberPwd()) {
      Intent intent = new Intent(activity, OSEmailLoginActivity.class);
      // UserInfo is Serializable, so the whole account travels in the intent extra.
      intent.putExtra("currUserInfo", currentUser);
      intent.putExtra("loginType", loginType);
      startActivity(intent);
    } else if (currentUser.getTag() == 1) {
      SdkApiClient.getInstance().requestPhoneLogin(activity, currentUser.getAreaCode(),
          currentUser.getPhoneNum(), currentUser.getPassword(), true);
    } else {
      SdkApiClient.getInstance().requestEmailLogin(activity, currentUser.getEmail(),
          currentUser.getPassword(), true);
    }
  }

  private void showAccount() {
    // Phone accounts show code and number joined without a separator: "+886" and "912345678" give
    // "+886912345678".
    accountText.setText(currentUser.getTag() == 1
        ? currentUser.getAreaCode() + currentUser.getPhoneNum() : currentUser.getEmail());
  }

  private void initAccountPopup() {
    View content = LayoutInflater.from(this).inflate(ResourceLib.getLayoutId("fyos_list_user"), null);
    final ListView listView = content.findViewById(ResourceLib.getViewID("lv_userlist"));
    accountPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    accountPopup.setOutsideTouchable(true);
    accountPopup.setFocusable(true);
    userAdapter = new UserAccountAdapter(this, currentUser, 3);
    userAdapter.setPopupWindow(accountPopup);
    userAdapter.setUsers(UserInfoStore.getSavedUsers());
    listView.setAdapter(userAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The picked row becomes currentUser and is marked in the adapter. The list is then
        // reloaded and the row text updated before the popup closes, so the next login click uses
        // this account.
        currentUser = (UserInfo) userAdapter.getItem(position);
        userAdapter.setCurrentUser(currentUser);
        onChanged();
        showAccount();
        accountPopup.dismiss();
      }
    });
  }
}
