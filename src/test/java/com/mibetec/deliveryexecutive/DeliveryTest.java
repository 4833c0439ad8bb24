/*
 * Robolectric tests for the delivery update screen, UploadSignaturePhotoActivity, against the
 * server StandIn starts. The open helper chooses an order, builds the screen and polls until the
 * status spinner adapter and the delivered-to field are both filled, since both arrive from
 * background requests. Tests then move the spinners and press update. They check which dependent
 * rows are visible, the toasts, the next started activity, and the order fields the server
 * recorded. Further cases cover a denied storage permission and a stopped server.
 */
package com.mibetec.deliveryexecutive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import deliverystub.DeliveryServer;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

	private DeliveryServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.installCamera();
	}

	/** Opens the delivery screen for an order and waits until its recipient and status list are in. */
	private UploadSignaturePhotoActivity open(String orderId) throws Exception {
		StandIn.chooseOrder("Ravi Kumar", "D101", orderId);
		UploadSignaturePhotoActivity delivery = Robolectric.buildActivity(UploadSignaturePhotoActivity.class).setup().get();
		Spinner status = (Spinner) delivery.findViewById(R.id.spinner);
		StandIn.waitFor(() -> status.getAdapter() != null
				&& ((EditText) delivery.findViewById(R.id.deliverdTo_edttxt)).length() > 0);
		return delivery;
	}

	private void select(UploadSignaturePhotoActivity delivery, int spinnerId, int position) throws Exception {
		Spinner spinner = (Spinner) delivery.findViewById(spinnerId);
		spinner.setSelection(position);
		// Spinner selection callbacks pass through the main looper, so idling it applies the
		// screen's reaction before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int visibility(UploadSignaturePhotoActivity delivery, int id) {
		return delivery.findViewById(id).getVisibility();
	}

	@Test
	public void spinnersShowAndHideTheirRows() throws Exception {
		UploadSignaturePhotoActivity delivery = open("5001");
		assertEquals("Meena Iyer", ((EditText) delivery.findViewById(R.id.deliverdTo_edttxt)).getText().toString());
		assertEquals("yes", delivery.photoSelection_EditText.getText().toString());
		// Status position 6 hides the totals row and position 1 shows it again.
		select(delivery, R.id.spinner, 6);
		assertEquals(View.GONE, visibility(delivery, R.id.total_layout));
		select(delivery, R.id.spinner, 1);
		assertEquals(View.VISIBLE, visibility(delivery, R.id.total_layout));
		// On the interested spinner, position 1 shows the photo upload area and hides the reason
		// row; position 0 does the reverse.
		select(delivery, R.id.intrestedSpinner, 1);
		assertEquals(View.GONE, visibility(delivery, R.id.reasonTblRow));
		assertEquals(View.VISIBLE, visibility(delivery, R.id.upload_Photo_Rellayout));
		select(delivery, R.id.intrestedSpinner, 0);
		assertEquals(View.VISIBLE, visibility(delivery, R.id.reasonTblRow));
		assertEquals(View.GONE, visibility(delivery, R.id.upload_Photo_Rellayout));
		// Picking a reason fills the description field with that reason's fixed text.
		select(delivery, R.id.reasonSpinner, 1);
		assertEquals("As Recipient is not available at the time of delivery, We are unable to send photo. Gift was delivered to Family Members-GIFTSHOP.EXAMPLE",
				((EditText) delivery.findViewById(R.id.reasonDescription_edttxt)).getText().toString());

		// Unlike order 5001, whose photo selection reads yes, order 5002 keeps the interested row
		// hidden.
		UploadSignaturePhotoActivity noPhoto = open("5002");
		assertEquals(View.GONE, visibility(noPhoto, R.id.intrestedSpinner_TblRow));
	}

	@Test
	public void updateRefusesNoStatusAndAPhotoNotTaken() throws Exception {
		UploadSignaturePhotoActivity delivery = open("5001");
		// With the spinner still at its first position, update is refused before any request.
		delivery.findViewById(R.id.updateDeliverTo_btn).performClick();
		assertEquals("Please select one status", ShadowToast.getTextOfLatestToast());
		select(delivery, R.id.spinner, 1);
		select(delivery, R.id.intrestedSpinner, 1);
		delivery.findViewById(R.id.updateDeliverTo_btn).performClick();
		// Choosing to send a photo without taking one is also refused; the server still shows
		// Allocated, so no update went out.
		assertEquals("Please capture a photo", ShadowToast.getTextOfLatestToast());
		assertEquals("Allocated", server.order("5001").getString("status"));
	}

	@Test
	public void permissionsAreAskedForOnlyWhenOneIsMissing() throws Exception {
		// In the default setup, opening the screen requests no permission.
		assertNull(shadowOf(open("5001")).getLastRequestedPermission());
		// With write storage denied, the first open requests permissions but does not jump to
		// settings; only a later open starts the app details settings screen.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		UploadSignaturePhotoActivity first = open("5001");
		assertNotNull(shadowOf(first).getLastRequestedPermission());
		assertNull(StandIn.next(first, Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
		assertNotNull(StandIn.next(open("5001"), Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
	}

	@Test
	public void servicesDownAreToldAndUpdateStillWantsAStatus() throws Exception {
		StandIn.chooseOrder("Ravi Kumar", "D101", "5001");
		// With the server stopped, the loads fail with the connection toast, yet update still
		// checks for a status first.
		server.stop();
		UploadSignaturePhotoActivity delivery = Robolectric.buildActivity(UploadSignaturePhotoActivity.class).setup().get();
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
		delivery.findViewById(R.id.updateDeliverTo_btn).performClick();
		assertEquals("Please select one status", ShadowToast.getTextOfLatestToast());

		Robolectric.buildActivity(RefusedOrdersActivity.class).setup();
		// The toasts are counted: the connection and select-status toasts make two, so the refused
		// and allocated screens' failures are the third and fourth.
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 3);
		Robolectric.buildActivity(AllocatedOrderActivity.class).setup();
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 4);
		assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherStatusesUpdateAndLeave() throws Exception {
		UploadSignaturePhotoActivity delivery = open("5001");
		// Status position 4 returns to the order list and records Door Locked; position 5 on order
		// 5002 opens the refused screen and records Recipient Refused.
		select(delivery, R.id.spinner, 4);
		delivery.findViewById(R.id.updateDeliverTo_btn).performClick();
		assertNotNull(StandIn.next(delivery, ScheduleOrdersActivity.class.getName()));
		StandIn.waitFor(() -> delivery.isFinishing());
		assertEquals("Door Locked", server.order("5001").getString("status"));

		UploadSignaturePhotoActivity refused = open("5002");
		select(refused, R.id.spinner, 5);
		refused.findViewById(R.id.updateDeliverTo_btn).performClick();
		assertNotNull(StandIn.next(refused, RefusedOrdersActivity.class.getName()));
		StandIn.waitFor(() -> refused.isFinishing());
		assertEquals("Recipient Refused", server.order("5002").getString("status"));
	}

	@Test
	public void deliveredWithAPhotoSendsThePhotoStatus() throws Exception {
		UploadSignaturePhotoActivity delivery = open("5001");
		delivery.findViewById(R.id.upload_photo_btn).performClick();
		Intent camera = StandIn.next(delivery, CameraActivity.class.getName());
		// The camera screen is built from the intent the delivery screen started, as the system
		// would do.
		CameraActivity photo = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
		StandIn.takePicture(photo, 400, 300);
		photo.findViewById(R.id.uploadPhoto_btn).performClick();
		StandIn.waitFor(() -> photo.isFinishing());
		// onResume is called directly so the screen picks up the uploaded photo; one thumbnail is
		// expected.
		delivery.onResume();
		assertEquals(1, ((LinearLayout) delivery.findViewById(R.id.uploadPhotoLinear)).getChildCount());

		select(delivery, R.id.spinner, 1);
		select(delivery, R.id.intrestedSpinner, 1);
		delivery.findViewById(R.id.updateDeliverTo_btn).performClick();
		// The update reply is awaited through its toast before the recorded order is read.
		StandIn.waitFor(() -> "Uploaded".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(StandIn.next(delivery, ScheduleOrdersActivity.class.getName()));
		assertEquals("Delivered", server.order("5001").getString("status"));
		// A delivery with a photo records photostatus yes and the delivered-to name the screen had
		// filled in.
		assertEquals("yes", server.order("5001").getString("photostatus"));
		assertEquals("Meena Iyer", server.order("5001").getString("deliveredto"));
	}
}
