/*
 * Covers signature capture started from the delivery screen, and the refusal screen. The signature
 * test builds the capture screen from the delivery screen's intent, draws a stroke with three
 * touch events and saves. It checks the shared signed-images list and the server's kept upload,
 * then returns a result to see the delivery screen show one signature. The refusal test fills in
 * who was spoken to and their relation, then checks the fields the server recorded.
 */
package com.mibetec.deliveryexecutive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.mibetec.deliveryexecutive.models.WebServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import deliverystub.DeliveryServer;

@RunWith(RobolectricTestRunner.class)
public class SignatureAndRefusalTest {

	private DeliveryServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@Test
	public void signatureDrawnIsSavedAndShown() throws Exception {
		StandIn.chooseOrder("Ravi Kumar", "D101", "5001");
		UploadSignaturePhotoActivity delivery = Robolectric.buildActivity(UploadSignaturePhotoActivity.class).setup().get();
		StandIn.waitFor(() -> ((EditText) delivery.findViewById(R.id.deliverdTo_edttxt)).length() > 0);
		delivery.findViewById(R.id.uploadd_sign_btn).performClick();
		Intent intent = StandIn.next(delivery, CaptureSignatureActivity.class.getName());
		// The delivery screen sets the static OrderID before starting the capture screen, which
		// reads it at save time.
		assertEquals("5001", CaptureSignatureActivity.OrderID);

		CaptureSignatureActivity signature = Robolectric.buildActivity(CaptureSignatureActivity.class, intent).setup().get();
		View pad = ((ViewGroup) signature.findViewById(R.id.signature_area)).getChildAt(0);
		// DOWN, MOVE and UP at three points give the pad a two-segment stroke.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 30, 0));
		signature.findViewById(R.id.signature_save_btn).performClick();
		// The screen finishes only when the service answers with its success message.
		StandIn.waitFor(() -> signature.isFinishing());
		assertEquals(1, WebServices.getInstance().getSignedImages().size());
		// The signature is kept under the bare order id.
		assertEquals("[5001]", server.kept("/UploadRecipientDetailsService", "5001").keySet().toString());

		// Returning RESULT_OK for the capture intent makes the delivery screen show one signature.
		shadowOf(delivery).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(1, ((LinearLayout) delivery.findViewById(R.id.uploadSignatureLinear)).getChildCount());
	}

	@Test
	public void refusalSendsWhoWasSpokenTo() throws Exception {
		StandIn.chooseOrder("Ravi Kumar", "D101", "5002");
		RefusedOrdersActivity refused = Robolectric.buildActivity(RefusedOrdersActivity.class).setup().get();
		StandIn.waitFor(() -> refused.photoStatus != null);
		assertEquals("5002", ((EditText) refused.findViewById(R.id.refused_orderId_edttxt)).getText().toString());
		((EditText) refused.findViewById(R.id.refused_spokenTo_edttxt)).setText("Kiran Shah");
		((Spinner) refused.findViewById(R.id.refused_relationSpinner)).setSelection(3);
		// The selection reaches the screen through its spinner listener, so relationSelected is
		// polled; position 3 gives Brother.
		StandIn.waitFor(() -> "Brother".equals(refused.relationSelected));
		refused.findViewById(R.id.refused_updateDeliverTo_btn).performClick();
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The toast text is Not Uploaded, and photostatus is recorded as no below.
		assertEquals("Not Uploaded", ShadowToast.getTextOfLatestToast());
		assertEquals(ScheduleOrdersActivity.class.getName(), StandIn.next(refused, ScheduleOrdersActivity.class.getName()).getComponent().getClassName());
		// Delivered-to holds the spoken-to name, and resrelation the chosen relation.
		assertEquals("Kiran Shah no Brother", server.order("5002").getString("deliveredto") + " "
				+ server.order("5002").getString("photostatus") + " " + server.order("5002").getString("resrelation"));
	}
}
