// Stand-in for the Unity player (com.unity3d.player): the game's customised player activity,
// which adds nothing to UnityPlayerActivity here.
package com.unity3d.player;

public class CustomUnityPlayerActivity extends UnityPlayerActivity {
}
