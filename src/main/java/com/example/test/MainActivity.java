package com.example.test;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;

public class MainActivity extends Activity {

	private Vibrator mVibrator01;

	/**
	 * Holds the last created activity so static callers can reach it; it is replaced on each
	 * onCreate and cleared when that activity is destroyed.
	 */
	public static Activity ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ctx = this;
	}

	@Override
	protected void onDestroy() {
		if (ctx == this) {
			ctx = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * The pattern alternates off and on durations in milliseconds: wait 100, buzz 10, wait 100,
	 * buzz 100, then stop because the repeat index is -1.
	 */
	public void ClickShake()
	{
	  //Get an instance of the Vibrator service.
	  mVibrator01 = ( Vibrator ) getApplication().getSystemService(Service.VIBRATOR_SERVICE);

	  //Vibrate the mobile phone
	  mVibrator01.vibrate( new long[]{100,10,100,100}, -1);//Vibration pattern as array.
	}
}
