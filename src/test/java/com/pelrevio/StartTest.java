package com.pelrevio;

import static org.junit.Assert.*;

import android.text.style.ImageSpan;

import com.pelrevio.ui.InitActivity;
import com.pelrevio.ui.LoginActivity;
import com.pelrevio.ui.chat.FaceConversionUtil;

import java.io.File;

import org.junit.Test;

public class StartTest extends AppTest {
	/** The start screen shows, loads the faces, makes the attachment folder and opens the login after 4 s. */
	@Test
	public void startOpensLogin() throws Exception {
		FaceConversionUtil.getInstance().clear();
		File head = new File("/sdcard/gim/head/");
		File[] old = head.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		head.delete();
		InitActivity init = launch(InitActivity.class, null);
		assertTrue(screenText(init.getWindow().getDecorView()).contains(init.getString(R.string.app_name)));
		Thread.sleep(4000);
		assertEquals(LoginActivity.class.getName(), nextStarted(init).getComponent().getClassName());
		assertTrue(init.isFinishing());
		CharSequence s = FaceConversionUtil.getInstance().getExpressionString(init, "a[微笑]");
		assertEquals(1, ((android.text.Spanned) s).getSpans(1, 5, ImageSpan.class).length);
		assertTrue(head.isDirectory());
	}
}
