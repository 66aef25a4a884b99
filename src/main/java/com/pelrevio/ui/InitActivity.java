package com.pelrevio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.pelrevio.R;
import com.pelrevio.ui.chat.FaceConversionUtil;
import com.pelrevio.util.CimUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Default interface 
 * Opens the login form after waiting 4 seconds, set by the timer
 */
public class InitActivity extends Activity {
	private Timer timer = new Timer();	//timer
	private String version = "-1";		//version

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//Remove Title
		setContentView(R.layout.init);
		timer.schedule(new LoginTask(), 4000 ); 			//after waiting 4 seconds, set by the timer
	}
	
	@Override
	protected void onDestroy() {
		timer.cancel();	//a start screen left early opens no login form
		super.onDestroy();
	}
	
	/**
	 * Opens the login form
	 */
	public class LoginTask extends TimerTask {
		/**
		 * initialization expression
		 */
		public LoginTask() {
			FaceConversionUtil.getInstance().clear();
            FaceConversionUtil.getInstance().getFileText(getApplication());
            CimUtils.createExists();	//Examine attachments directory exists
		}
		/**
		 * Override the run method
		 */
		@Override
		public void run() {
			Intent mainIntent = new Intent();
			mainIntent.setClass(InitActivity.this, LoginActivity.class);
			InitActivity.this.startActivity(mainIntent);
			InitActivity.this.finish();
		}
	}
	
}
