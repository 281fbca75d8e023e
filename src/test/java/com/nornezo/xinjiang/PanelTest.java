/*
 * Tests back-key handling through PanelManage on real activities. Before each test the static
 * panelmgr field is reset with reflection, and each test dispatches KEYCODE_BACK down events. The
 * tests then check which activities finish, which Intent is started, the toast shown and whether
 * the process was killed.
 */
package com.nornezo.xinjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import com.nornezo.xinjiang.panel.PanelManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Back through PanelManage: it closes the top screen, never leaves the app without a screen, and
 * on the main screen asks for a second press before it exits.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

	@Before
	public void freshPanelStack() throws Exception {
		// PanelManage is a process-wide singleton; every test starts with an empty stack
		Field field = PanelManage.class.getDeclaredField("panelmgr");
		// The field is private, so it must be made accessible; the null receiver works because the
		// field is static.
		field.setAccessible(true);
		field.set(null, null);
	}

	private static void back(Activity activity) {
		// Only an ACTION_DOWN event is sent; the assertions expect it alone to trigger the
		// handling.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backClosesTopScreenAndOpensMainWhenItWasTheLast() {
		// Both screens register in creation order, so upper is the top of the stack.
		Activity lower = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Activity upper = Robolectric.buildActivity(AboutActivity.class).setup().get();

		back(upper);
		assertTrue(upper.isFinishing());
		assertFalse(lower.isFinishing());
		// While a screen is still open underneath, back must not start anything.
		assertNull(shadowOf(lower).getNextStartedActivity());

		back(lower);
		assertTrue(lower.isFinishing());
		Intent main = shadowOf(lower).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void backOnMainAsksForASecondPressThenExits() {
		// The main screen loads from the server when it starts, so the server is started first.
		AppTestSupport.startServer();
		Activity tab = Robolectric.buildActivity(TabActivity.class).setup().get();

		back(tab);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(tab.isFinishing());

		back(tab);
		assertTrue(tab.isFinishing());
		// ShadowProcess records a killProcess call for this process's pid.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
