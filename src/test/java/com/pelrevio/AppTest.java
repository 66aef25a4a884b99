package com.pelrevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.ui.LoginActivity;
import com.pelrevio.ui.MainActivity;

import imserver.ImServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the server replacement afresh for each test and drives the screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void startServer() {
		ImServer.start();
	}

	@After
	public void closeSocket() {
		CimSocket.getInstance().close();
	}

	/** Idles the main looper until the check holds, for at most 10 s. */
	public static void waitFor(Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Waits for the next activity that the given one starts, and takes it. */
	public static Intent nextStarted(final Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Logs in on the login screen and returns the main screen it opens. */
	public static MainActivity login(String loginId, String password) throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		((TextView) login.findViewById(R.id.loginId)).setText(loginId);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_but).performClick();
		return launch(MainActivity.class, nextStarted(login));
	}

	/** The texts that a screen shows, one line per view. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(screenText(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
