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
import com.pelrevio.util.Config;

import imserver.ImServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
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
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			TextView t = (TextView) v;
			// a password field shows its transformed text (dots)
			sb.append(t.getTransformationMethod() == null ? t.getText()
					: t.getTransformationMethod().getTransformation(t.getText(), t)).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(screenText(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Another user on the IM socket of the server replacement, as a raw client. */
	public static class ImClient implements AutoCloseable {
		private Socket s = new Socket(Config.socketHost, Config.socketPort);
		private BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));

		public ImClient(String loginId, String password) throws IOException {
			s.setSoTimeout(10000);
			send("<cim client=\"bs\" type=\"login\"><user sessionId=\"" + ImServer.login(loginId, password)
					+ "\" status=\"10\"/></cim>");
		}

		public void send(String line) throws IOException {
			s.getOutputStream().write((line + "\n").getBytes("UTF-8"));
		}

		public String readLine() throws IOException {
			return in.readLine();
		}

		/** The server's answer to a status query for one user. */
		public String status(long id) throws IOException {
			send("<cim client=\"bs\" type=\"queryStatus\"><userList><user id=\"" + id + "\"/></userList></cim>");
			return readLine();
		}

		public void close() throws IOException {
			s.close();
		}
	}
}
