package com.pelrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.pelrevio.net.socket.message.CimQueryStatusMessage;
import com.pelrevio.ui.common.tree.TreeNode;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.MD5;
import com.pelrevio.util.XMLUtil;
import com.pelrevio.vo.CimWSReturn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the screens rest on: service answers, status messages, badges, contact trees. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void serviceAnswers() {
		// CimUploadFile hands "" on for an answer it can't read: an error code, no throw
		assertNotEquals(0, new CimWSReturn("").getCode());
		assertNotEquals(0, new CimWSReturn("<return code=").getCode());
		CimWSReturn ret = new CimWSReturn("<return code=\"1002\" message=\"密码错误\"/>");
		assertEquals(1002, ret.getCode());
		assertEquals("密码错误", ret.getMessage());
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.toMD5("123456"));
	}

	@Test
	public void statusMessage() throws Exception {
		CimQueryStatusMessage msg = new CimQueryStatusMessage();
		msg.decode(XMLUtil.parse("<cim type=\"queryStatus\"><userList><user id=\"2\" status=\"20\"/><user id=\"3\"/></userList></cim>"));
		assertEquals(2, msg.getUserCount());
		assertEquals(2L, msg.getUserStatus(0).getId());
		assertEquals(20, msg.getUserStatus(0).getStatus());
		assertEquals(0, msg.getUserStatus(1).getStatus());
	}

	@Test
	public void headBadges() {
		Bitmap head = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		String[] expected = { "100 status_online", "10 status_online", "20 status_busy", "30 status_leave",
				"400 status_invisible", "0 ColorMatrixColorFilter", "40 ColorMatrixColorFilter" };
		for (String e : expected) {
			String drawn = shadowOf(CimUtils.getUserHead(RuntimeEnvironment.getApplication(), head,
					Integer.parseInt(e.split(" ")[0]))).getDescription();
			assertTrue(e, drawn.contains(e.split(" ")[1]));
			// offline heads are grey and carry no badge
			assertEquals(e, e.contains("Filter"), !drawn.contains("status_"));
		}
	}

	@Test
	public void contactTree() {
		TreeNode root = new TreeNode(true);
		TreeNode kind = new TreeNode("我的好友", true);
		kind.setId(2);
		root.add(kind);
		TreeNode offline = new TreeNode("Carol", false);
		offline.setId(3);
		TreeNode online = new TreeNode("Bob", false);
		online.setId(2);
		online.setStatus((short) 30);
		kind.add(offline);
		kind.add(online);
		// a folder whose id equals a user's is not that user
		assertSame(online, root.find(2));
		assertNull(root.find(9));
		root.sortByState();
		assertSame(online, kind.get(0));
	}
}
