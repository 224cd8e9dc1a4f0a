// Stand-in for the Unity player (com.unity3d.player): the activity the Unity engine's player
// runs in. It is a plain Activity here; no engine is started.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
