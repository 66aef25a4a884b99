package com.pelrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelrevio.ui.InitActivity;
import com.pelrevio.ui.LoginActivity;
import com.pelrevio.ui.MainActivity;

import org.junit.Test;

/** The README's start command: the app from its launcher to the main screen, printing each screen. */
public class LaunchApp extends AppTest {
	@Test
	public void run() throws Exception {
		InitActivity init = launch(InitActivity.class, null);
		show("start screen", init);
		Thread.sleep(4000);
		Intent toLogin = nextStarted(init);
		LoginActivity login = launch(LoginActivity.class, toLogin);
		((TextView) login.findViewById(R.id.loginId)).setText("alice");
		((TextView) login.findViewById(R.id.password)).setText("alice123");
		show("login screen", login);
		login.findViewById(R.id.login_but).performClick();
		MainActivity main = launch(MainActivity.class, nextStarted(login));
		TabHost tabs = main.getTabHost();
		for (String tag : new String[] { "conversation", "contact", "app" }) {
			Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
			Activity tab = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			Thread.sleep(300);
			waitFor(() -> true);
			show("main screen, tab " + tag, tab);
		}
	}

	private static void show(String title, Activity a) {
		System.out.println("== " + title + " (" + a.getClass().getSimpleName() + ")");
		System.out.print(screenText(a.getWindow().getDecorView()));
	}
}
