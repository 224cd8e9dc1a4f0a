/*
 * Screen shown when SDK initialization fails. Back and close are hidden, so retrying is the only
 * action, and it calls requestInit again with this activity.
 */
package com.melretec.ossdk.agent.ui;

import android.os.Bundle;
import android.view.View;

import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.ResourceLib;

public class OSInitErrorActivity extends BaseActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId("fyos_activity_init_error"));
    // INVISIBLE hides the icons and stops their taps while keeping their space in the layout.
    findViewById(getViewId("iv_back")).setVisibility(View.INVISIBLE);
    findViewById(getViewId("iv_close")).setVisibility(View.INVISIBLE);
    findViewById(ResourceLib.getViewID("btn_try_again")).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            SdkApiClient.getInstance().requestInit(OSInitErrorActivity.this);
          }
        });
  }
}
