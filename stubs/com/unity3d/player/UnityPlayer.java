// Stand-in for the Unity engine's player view: a plain view; messages to the game's objects are printed and kept.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	/** Every message sent to the game, in order, as "GameObject.Method(message)". */
	public static final List<String> messages = new ArrayList<String>();

	public UnityPlayer(Context context) {
		super(context);
	}

	public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		System.out.println("Unity: " + line);
		messages.add(line);
	}
}
