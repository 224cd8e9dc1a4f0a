// Stand-in for the Unity player (com.unity3d.player), which only the Unity engine provides:
// UnitySendMessage records each message and prints it instead of handing it to a game object.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** Each message sent, in order, as {gameObject, method, text}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    /**
     * Unlike Unity, which delivers the message to the named game object, this stub only records
     * and prints it.
     */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        messages.add(new String[]{gameObject, method, text});
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + text);
    }
}
