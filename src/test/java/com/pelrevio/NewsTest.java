package com.pelrevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrevio.data.DataManager;
import com.pelrevio.ui.chat.SurfaceViewActivity;
import com.pelrevio.ui.news.SendNewsActivity;
import com.pelrevio.util.Config;
import com.pelrevio.vo.json.CimColumn;

import imserver.ImServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTest {
	@Test
	public void columnsFromServerThenFromStore() throws Exception {
		login("alice", "alice123");
		SendNewsActivity news = launch(SendNewsActivity.class, null);
		TextView column = news.findViewById(R.id.column);
		waitFor(() -> "公司新闻".equals(column.getText().toString()));
		DataManager store = DataManager.getInstance(news);
		assertEquals("行业动态", store.queryEcColumn(1).get(1).getTypeName());
		news.findViewById(R.id.send_butt).performClick();
		assertEquals("标题或类容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) news.findViewById(R.id.title)).setText("标题");	// posted to the column shown, unpicked
		((TextView) news.findViewById(R.id.content)).setText("内容");
		news.findViewById(R.id.send_butt).performClick();
		waitFor(() -> ImServer.posts().size() == 1);
		assertEquals("11", ImServer.posts().get(0)[0]);

		// a second opening shows what the store holds and leaves it as it is (asking the server clears it first)
		store.delEcColumn(1);
		CimColumn mine = new CimColumn();
		mine.setTypeId("99");
		mine.setTypeName("本地栏目");
		store.addEcColumn(mine, 1);
		SendNewsActivity again = launch(SendNewsActivity.class, null);
		TextView column2 = again.findViewById(R.id.column);
		assertEquals("本地栏目", column2.getText().toString());
		assertEquals(1, store.queryEcColumn(1).size());

		again.openOptionsMenu();
		MenuItem refresh = shadowOf(again).getOptionsMenu().getItem(0);
		assertEquals("刷新栏目", refresh.getTitle().toString());
		again.onOptionsItemSelected(refresh);
		waitFor(() -> "公司新闻".equals(column2.getText().toString()));
		assertEquals(2, store.queryEcColumn(1).size());

		String url = Config.newUrl;
		Config.newUrl = "http://im1.example:1/x";
		try {
			again.onOptionsItemSelected(refresh);
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> !progress.isShowing());	// no server: the wait ends with the error in the field
			assertEquals(again.getString(R.string.login_error_net), column2.getText().toString());
		} finally {
			Config.newUrl = url;
		}
	}

	@Test
	public void postWithPickedPhoto() throws Exception {
		login("alice", "alice123");
		SendNewsActivity news = launch(SendNewsActivity.class, null);
		AutoCompleteTextView column = news.findViewById(R.id.column);
		waitFor(() -> column.getAdapter() != null);
		column.getOnItemClickListener().onItemClick(null, null, 0, 0);	// 公司新闻, type 1: takes a photo

		File pic = File.createTempFile("pick", ".png");
		BufferedImage img = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(1);
		for (int x = 0; x < 1200; x++)
			for (int y = 0; y < 900; y++)
				img.setRGB(x, y, r.nextInt());
		ImageIO.write(img, "png", pic);
		news.findViewById(R.id.host_photo_butt).performClick();
		Intent pick = shadowOf(news).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://gallery.example/7");
		shadowOf(news.getContentResolver()).setCursor(picked, new BaseCursor() {
			public int getColumnIndexOrThrow(String name) {
				return 0;
			}

			public boolean moveToFirst() {
				return true;
			}

			public String getString(int i) {
				return pic.getPath();
			}
		});
		shadowOf(news).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent toSurface = shadowOf(news).getNextStartedActivityForResult().intent;
		assertEquals(10, toSurface.getIntExtra("type", 0));
		SurfaceViewActivity surface = launch(SurfaceViewActivity.class, toSurface);
		surface.findViewById(R.id.complete_butt).performClick();
		File small = new File("/sdcard/gim/alice/images/small" + pic.getPath().replace("/", ""));
		small.deleteOnExit();
		assertTrue(small.length() < pic.length());
		assertEquals(800, ImageIO.read(small).getWidth());
		assertEquals(Activity.RESULT_OK, shadowOf(surface).getResultCode());
		shadowOf(news).receiveResult(toSurface, Activity.RESULT_OK, null);
		ImageView photo = news.findViewById(R.id.photo);
		assertTrue(photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null);

		((TextView) news.findViewById(R.id.title)).setText("新品");
		((TextView) news.findViewById(R.id.content)).setText("上架了");
		news.findViewById(R.id.send_butt).performClick();
		waitFor(() -> ImServer.posts().size() == 1);
		String[] post = ImServer.posts().get(0);
		assertEquals("11 新品 上架了", post[0] + " " + post[1] + " " + post[2]);
		assertTrue(Integer.parseInt(post[3]) > 0);

		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		Dialog preview = ShadowDialog.getLatestDialog();
		assertEquals(news.getString(R.string.ec_preview), ((TextView) preview.findViewById(R.id.message)).getText().toString());
		preview.findViewById(R.id.submit_butt).performClick();
		Intent browser = nextStarted(news);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://alice.shop.example:81", browser.getDataString());
	}
}
