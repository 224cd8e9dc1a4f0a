package com.xj.gamesir.sdk.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Owns the connection windows while the game is bound to it: the small connect icon (when
 * configured), the connection dialog and the key-map editor. Unbinding removes them.
 */
public class FloatWindowService extends Service {
	private final IBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public FloatWindowService getService() {
			return FloatWindowService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding puts up the small window.
		MyWindowManager.createSmallWindow(this);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// All three windows are removed, so none outlives the game's binding.
		MyWindowManager.removeKeyMapWindow(this);
		MyWindowManager.removeSmallWindow(this);
		MyWindowManager.removeBigWindow(this);
		// Returning false means onRebind is not called for later binds.
		return false;
	}

	public void openDialog() {
		// The icon is removed before the dialog opens, so only one of them shows; closeDialog
		// reverses this.
		MyWindowManager.removeSmallWindow(this);
		MyWindowManager.createBigWindow(this);
	}

	public void closeDialog() {
		MyWindowManager.removeBigWindow(this);
		MyWindowManager.createSmallWindow(this);
	}

	public void openCustKeyMapView() {
		MyWindowManager.createKeyMapWindow(this);
	}

	public void closeCustKeyMapView() {
		MyWindowManager.removeKeyMapWindow(this);
	}
}
