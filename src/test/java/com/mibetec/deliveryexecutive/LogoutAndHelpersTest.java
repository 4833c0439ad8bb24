/*
 * Checks that each screen's logout menu item clears the saved user id, shows the logout toast,
 * starts the login screen and finishes. It also checks that the refused screen's up arrow closes
 * it. A second test exercises the Utilities helpers: preferences, saving and reading a bitmap by
 * file name, base64 round trips and decimal formatting. It also checks
 * WebServices.getConnectivityStatus for mobile, wifi and no network.
 */
package com.mibetec.deliveryexecutive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.mibetec.deliveryexecutive.models.Utilities;
import com.mibetec.deliveryexecutive.models.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoutAndHelpersTest {

	/**
	 * Userid is seeded first, so the null check proves the menu item removed a value that was
	 * there.
	 */
	private void logsOut(Activity screen) {
		Utilities.savePref(screen, "Userid", "ravi@dealer-one.example");
		shadowOf(screen).clickMenuItem(R.id.main_logout);
		assertNull(Utilities.loadPref(screen, "Userid", null));
		assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
		assertNotNull(StandIn.next(screen, DeliversExecutiveLogin.class.getName()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void everyScreenLogsOutAndTheUpArrowCloses() throws Exception {
		StandIn.start();
		// Every screen opened in this test uses the order chosen here.
		StandIn.chooseOrder("Ravi Kumar", "D101", "5001");
		ScheduleOrdersActivity list = Robolectric.buildActivity(ScheduleOrdersActivity.class).setup().get();
		StandIn.waitFor(() -> ((TableLayout) list.findViewById(R.id.schedule_orderList_Tbllyt)).getChildCount() == 3);
		logsOut(list);

		AllocatedOrderActivity details = Robolectric.buildActivity(AllocatedOrderActivity.class).setup().get();
		StandIn.waitFor(() -> ((Spinner) details.findViewById(R.id.spinner)).getAdapter() != null);
		logsOut(details);

		UploadSignaturePhotoActivity delivery = Robolectric.buildActivity(UploadSignaturePhotoActivity.class).setup().get();
		StandIn.waitFor(() -> ((Spinner) delivery.findViewById(R.id.spinner)).getAdapter() != null
				&& ((EditText) delivery.findViewById(R.id.deliverdTo_edttxt)).length() > 0);
		logsOut(delivery);

		RefusedOrdersActivity refused = Robolectric.buildActivity(RefusedOrdersActivity.class).setup().get();
		// Polling photoStatus until it is filled marks the refused screen as loaded.
		StandIn.waitFor(() -> refused.photoStatus != null);
		// The up arrow finishes the screen before logout is tried on it.
		shadowOf(refused).clickMenuItem(android.R.id.home);
		assertTrue(refused.isFinishing());
		logsOut(refused);
	}

	@Test
	public void helpers() throws Exception {
		StandIn.start();
		Context context = RuntimeEnvironment.getApplication();
		Utilities.savePref(context, "status", "Delivered");
		assertEquals("Delivered", Utilities.loadPref(context, "status", ""));
		// A missing key yields the default that was passed in.
		assertEquals("none", Utilities.loadPref(context, "missing", "none"));

		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		// The bitmap is saved and read back by the same file name, and its width of 30 survives.
		Utilities.imageSavingInSDCard("photo.jpg", bitmap);
		Bitmap saved = Utilities.getBitmap("photo.jpg");
		assertEquals(30, saved.getWidth());
		// Encoding and then decoding keeps the height of 20; a null bitmap encodes to null.
		Bitmap decoded = Utilities.decodeBase64(Utilities.encodeTobase64(bitmap));
		assertEquals(20, decoded.getHeight());
		assertNull(Utilities.encodeTobase64(null));
		// 3.456 rounds to 3.46, and 2.0 prints as 2 with no trailing zeros.
		assertEquals("3.46 2", Utilities.getDecimalFormat(3.456) + " " + Utilities.getDecimalFormat(2.0));

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active, connected mobile network maps to TYPE_MOBILE; StandIn.setNetwork then
		// switches to wifi and to no network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(WebServices.TYPE_MOBILE, WebServices.getConnectivityStatus(context));
		StandIn.setNetwork(true);
		assertEquals(WebServices.TYPE_WIFI, WebServices.getConnectivityStatus(context));
		StandIn.setNetwork(false);
		assertEquals(WebServices.TYPE_NOT_CONNECTED, WebServices.getConnectivityStatus(context));
	}
}
