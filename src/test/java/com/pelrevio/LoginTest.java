package com.pelrevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrevio.ui.LoginActivity;
import com.pelrevio.ui.MainActivity;
import com.pelrevio.util.Config;
import com.pelrevio.vo.SystemParams;

import imserver.ImServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	private LoginActivity submit(String id, String password, int checkBox) {
		LoginActivity a = launch(LoginActivity.class, null);
		((TextView) a.findViewById(R.id.loginId)).setText(id);
		((TextView) a.findViewById(R.id.password)).setText(password);
		if (checkBox != 0)
			a.findViewById(checkBox).performClick();
		a.findViewById(R.id.login_but).performClick();
		return a;
	}

	private static String text(LoginActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertMain(Intent i) {
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void goodPasswordReachesMainAndIsRemembered() throws Exception {
		LoginActivity a = submit("alice", "alice123", 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertNotNull(progress.findViewById(R.id.loadingImageView));
		assertMain(nextStarted(a));
		assertFalse(progress.isShowing());

		LoginActivity next = launch(LoginActivity.class, null);
		assertEquals("alice", text(next, R.id.loginId));
		assertEquals("alice123", text(next, R.id.password));
		next.findViewById(R.id.repeateModeBtn).performClick();
		AutoCompleteTextView id = next.findViewById(R.id.loginId);
		assertTrue(id.isPopupShowing());
		assertEquals("alice", id.getAdapter().getItem(0));

		assertMain(nextStarted(submit("alice", "alice123", R.id.remember_password_butt)));
		LoginActivity third = launch(LoginActivity.class, null);
		assertEquals("", text(third, R.id.loginId));
		assertEquals(0, ((AutoCompleteTextView) third.findViewById(R.id.loginId)).getAdapter().getCount());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity a = submit("alice", "nope", 0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void noServerShowsNetError() throws Exception {
		String url = Config.url;
		Config.url = "http://im1.example:1/x";
		try {
			LoginActivity a = submit("alice", "alice123", 0);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(a.getString(R.string.login_error_net), ShadowToast.getTextOfLatestToast());
			a.getGroup();	// the later steps of a login report the failure too
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			a.getGuest();
			waitFor(() -> ShadowToast.shownToastCount() == 3);
			assertEquals(a.getString(R.string.login_error_net), ShadowToast.getTextOfLatestToast());
		} finally {
			Config.url = url;
		}
	}

	@Test
	public void otherServerVersionOffersUpdate() throws Exception {
		File data = File.createTempFile("imserver", ".xml");
		Files.writeString(data.toPath(), Files.readString(new File("stubs/imserver/data.xml").toPath())
				.replace("android\" version=\"1.0", "android\" version=\"2.5"));
		System.setProperty("imserver.data", data.getPath());
		try {
			ImServer.start();
			LoginActivity a = submit("alice", "alice123", 0);
			waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.submit_butt) != null);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(screenText(d.getWindow().getDecorView()).contains("2.5"));
			d.findViewById(R.id.submit_butt).performClick();
			Intent view = nextStarted(a);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://im1.example:8080/download/gim.apk", view.getDataString());
			d.findViewById(R.id.cancel_butt).performClick();
			assertFalse(d.isShowing());
			assertMain(nextStarted(a));
		} finally {
			System.clearProperty("imserver.data");
			data.delete();
			ImServer.start();
		}
	}

	@Test
	public void hiddenLoginKeepsInvisible() throws Exception {
		launch(MainActivity.class, nextStarted(submit("alice", "alice123", R.id.CheckBox02)));
		assertEquals(40, SystemParams.getInstance().getStatus());
		assertTrue(((CheckBox) launch(LoginActivity.class, null).findViewById(R.id.CheckBox02)).isChecked());
	}
}
