/*
 * Checks the app list screen row by row: row 0 opens the mail site with the session, rows 1 and 2
 * start partner apps or offer a download dialog, and row 3 opens SendNewsActivity. Rows are
 * clicked as children of the tableView container, and the intents they start are read from the
 * Robolectric shadow of the activity. Partner apps get the session only when their signature
 * matches this app's.
 */
package com.pelrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.view.ViewGroup;

import com.pelrevio.ui.AppListActivity;
import com.pelrevio.ui.news.SendNewsActivity;
import com.pelrevio.util.Config;
import com.pelrevio.vo.SystemParams;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class AppListTest extends AppTest {
	private AppListActivity apps;

	/**
	 * Clicks the given child of the table view, as a tap on that entry would.
	 */
	private void click(int row) {
		((ViewGroup) apps.findViewById(R.id.tableView)).getChildAt(row).performClick();
	}

	@Test
	public void mailOpensBrowserWithSessionAndEcSpaceOpensNews() throws Exception {
		login("alice", "alice123");
		apps = launch(AppListActivity.class, null);
		click(0);
		String session = SystemParams.getInstance().getSessionId();
		// The mail address is Config.ggmail plus the jump page, with the current session id
		// appended.
		assertEquals(Config.ggmail + "mail/login_jump.html?sessionId=" + session, nextStarted(apps).getDataString());
		assertTrue(session.length() > 0);
		click(3);
		assertEquals(SendNewsActivity.class.getName(), nextStarted(apps).getComponent().getClassName());
	}

	/**
	 * With no login, checkActivities(true) makes starting an activity that does not resolve fail,
	 * so row 1's partner app counts as missing and the dialog appears.
	 */
	@Test
	public void missingAppShowsDownloadDialog() throws Exception {
		apps = launch(AppListActivity.class, null);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(screenText(d.getWindow().getDecorView()).contains("未安装商务通"));
		// Checking is turned off before the download button, so the browser intent can start and
		// be recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		d.findViewById(R.id.submit_butt).performClick();
		assertEquals("https://downloads.example/download/swt.apk", nextStarted(apps).getDataString());
		assertFalse(d.isShowing());

		// A second time the cancel button must close the dialog and start nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(1);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.cancel_butt).performClick();
		assertFalse(d.isShowing());
		assertNull(shadowOf(apps).getNextStartedActivity());
	}

	@Test
	public void partnerAppsGetTheSessionOnlyWhenSignedAsThisAppIs() throws Exception {
		login("alice", "alice123");
		apps = launch(AppListActivity.class, null);
		ShadowPackageManager pm = shadowOf(apps.getPackageManager());
		// ours is set on this app's package below, theirs on all three partner packages.
		Signature[] ours = { new Signature("ab") }, theirs = { new Signature("cd") };
		pm.getInternalMutablePackageInfo(apps.getPackageName()).signatures = ours;
		ComponentName swt = new ComponentName("com.sms.swt", "com.swt.MainActivity");
		ComponentName mg = new ComponentName("com.palmit.mg", "com.palmit.mg.activity.AuthorizeActivity");
		// The filter lets each partner activity resolve for ACTION_VIEW and the mg authorize
		// action in the default category.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addAction(mg.getClassName());
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// com.other gets the same filter, so the implicit intent has more than one match; all
		// three start out signed with theirs.
		for (ComponentName c : new ComponentName[] { swt, mg, new ComponentName("com.other", "com.other.Authorize") }) {
			pm.addActivityIfNotPresent(c);
			pm.addIntentFilterForActivity(c, filter);
			pm.getInternalMutablePackageInfo(c.getPackageName()).signatures = theirs;
		}
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(1);
		click(2);
		assertNull(shadowOf(apps).getNextStartedActivity());	// signed by another maker: no app gets the session
		// With no signature match, row 2 falls back to its not-installed dialog.
		assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("未安装外勤管家"));

		// Once swt and mg carry this app's signature, row 1 starts swt explicitly and row 2
		// targets the mg package.
		pm.getInternalMutablePackageInfo(swt.getPackageName()).signatures = ours;
		pm.getInternalMutablePackageInfo(mg.getPackageName()).signatures = ours;
		click(1);
		Intent i = nextStarted(apps);
		assertEquals(swt, i.getComponent());
		// alice123 is the password typed at login, passed on to swt as an extra.
		assertEquals("alice123", i.getStringExtra("password"));
		click(2);
		assertEquals(mg.getPackageName(), nextStarted(apps).getPackage());
	}
}
