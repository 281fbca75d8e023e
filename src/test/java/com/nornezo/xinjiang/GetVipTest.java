/*
 * Robolectric tests that build GetVipActivity from an Intent whose DATA extra is a VipRightResp,
 * then check its layout, the request it posts to the getVip path, the VipMessageDialog it shows
 * and the VIP_STATUS preference it leaves. The first test covers the buy path, from the button
 * click through the server reply to the dialog closing the activity. The second sets vip_status to
 * 1 and checks the account text that is shown instead.
 */
package com.nornezo.xinjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.unicom.idiandian.R;
import com.nornezo.sdk.models.resp.user.VipRightResp;
import com.nornezo.xinjiang.components.VipMessageDialog;
import com.nornezo.xinjiang.utils.StoragePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.LocalServer;

/**
 * GetVipActivity (started by its Intent with DATA) against the VIP stand-in, which grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GetVipTest {

	@Before
	public void setUp() {
		// Clearing overrides after the server starts means this test gets the default replies, not
		// handlers that an earlier test installed.
		AppTestSupport.startServer();
		LocalServer.clearOverrides();
	}

	@Test
	public void getVipUnpaid() {
		// Saved before the activity starts because the posted body is later checked for this id.
		StoragePreference.ShareInstance().put("USERID", "u42");
		VipRightResp data = new VipRightResp();
		// The assertions below expect 365 days to select the twelve-month background and the
		// dialog title.
		data.vip_days = 365;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetVipActivity.class);
		intent.putExtra("DATA", data);
		GetVipActivity a = Robolectric.buildActivity(GetVipActivity.class, intent).setup().get();
		assertEquals(R.drawable.get_vip_12_bg,
				shadowOf(a.findViewById(R.id.layout01).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, a.findViewById(R.id.txt_get_vip).getVisibility());

		// The count of earlier posts to this path is taken first, so posted.get(posts) is the
		// request made by this click and not one left by another test.
		int posts = LocalServer.posted("/member/index.php/App/Privilege/getVip").size();
		a.findViewById(R.id.btn_get_vip).performClick();
		// The request runs asynchronously, so the dialog is polled for up to 10 seconds.
		assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VipMessageDialog, 10000));
		List<String> posted = LocalServer.posted("/member/index.php/App/Privilege/getVip");
		assertTrue(posted.get(posts).contains("\"user_id\":\"u42\""));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("VIP一年包", ((TextView) dialog.findViewById(R.id.vip_dialog_title)).getText().toString());
		assertEquals("FAIL", ((TextView) dialog.findViewById(R.id.vip_dialog_msg)).getText().toString());
		// After the FAIL reply the stored status is expected to read "0".
		assertEquals("0", StoragePreference.ShareInstance().get("VIP_STATUS"));

		dialog.findViewById(R.id.vip_dialog_ok).performClick();
		assertTrue(a.isFinishing());
	}

	/** A granted VIP (as a test may set it) shows its account; a name under eight characters is the password. */
	@Test
	public void grantedVipWithShortUserName() {
		// Both values feed the account text; the asserted suffix is the email, a newline, then the
		// name as the default password.
		StoragePreference.ShareInstance().put("USERNAME", "vip42");
		StoragePreference.ShareInstance().put("USEREMAIL", "vip42@mail.example");
		VipRightResp data = new VipRightResp();
		// Unlike the unpaid case, where txt_get_vip is GONE, a status of 1 is expected to make it
		// visible.
		data.vip_status = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetVipActivity.class);
		intent.putExtra("DATA", data);
		GetVipActivity a = Robolectric.buildActivity(GetVipActivity.class, intent).setup().get();
		TextView text = (TextView) a.findViewById(R.id.txt_get_vip);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertTrue(text.getText().toString().endsWith("vip42@mail.example\n默认密码:  vip42"));
	}
}
