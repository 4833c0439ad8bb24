/*
 * Robolectric tests for the order list and for one order's detail screen, run against StandIn's
 * server. The list reads the executive name and dealer id from the saved Login preference and
 * loads orders in the background. It fills a table whose first row is a header, so two orders make
 * three rows and none leaves one. Refresh reloads from the server, and tapping a row stores that
 * order on the WebServices singleton and opens the detail screen. Detail tests check the products,
 * the recipient, sender and instruction texts, the status spinner, and the call, zipper and update
 * actions.
 */
package com.mibetec.deliveryexecutive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mibetec.deliveryexecutive.models.Utilities;
import com.mibetec.deliveryexecutive.models.WebServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import deliverystub.DeliveryServer;

/** The order list and one order's details. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private DeliveryServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheExecutivesOrdersAndRefreshReloadsIt() throws Exception {
		// The list takes its executive name and dealer id from this JSON.
		Utilities.savePref(RuntimeEnvironment.getApplication(), "Login", "{\"executivename\":\"Ravi Kumar\",\"dealerid\":\"D101\"}");
		ScheduleOrdersActivity list = Robolectric.buildActivity(ScheduleOrdersActivity.class).setup().get();
		TableLayout table = (TableLayout) list.findViewById(R.id.schedule_orderList_Tbllyt);
		StandIn.waitFor(() -> table.getChildCount() == 3);
		assertEquals("Ravi Kumar", text(list.getWindow().getDecorView(), R.id.excutiveName_txtvew));
		// Row 0 is the header, so row 1 holds the first order.
		View row = table.getChildAt(1);
		assertEquals("5001 2026-12-18 10:00 AM Allocated Gift", text(row, R.id.schedule_orderId_txtvew) + " "
				+ text(row, R.id.schedule_deliveryDate_txtvew) + " " + text(row, R.id.schedule_exepDeliveryTime_txtvew)
				+ " " + text(row, R.id.ordersStatus_txtvew) + " " + text(row, R.id.orderType_txtvew));

		// The status changes on the server only, so it can appear solely through a reload. The
		// count staying at 3 shows that the rows were replaced, not appended.
		server.order("5002").put("status", "Door Locked");
		list.findViewById(R.id.refresh_btn).performClick();
		StandIn.waitFor(() -> table.getChildCount() == 3 && text(table.getChildAt(2), R.id.ordersStatus_txtvew).equals("Door Locked"));

		table.getChildAt(2).performClick();
		assertEquals(AllocatedOrderActivity.class.getName(), StandIn.next(list, AllocatedOrderActivity.class.getName()).getComponent().getClassName());
		// Tapping the second order row sets the shared current order to 5002 before the detail
		// screen reads it.
		assertEquals("5002", WebServices.getInstance().getOrder().getOrderid());
	}

	@Test
	public void noOrdersAndAFailedRefreshAreToldApart() throws Exception {
		// This executive has no orders, so the list shows the not-allotted toast and keeps only
		// the header row.
		Utilities.savePref(RuntimeEnvironment.getApplication(), "Login", "{\"executivename\":\"John Dsouza\",\"dealerid\":\"D101\"}");
		ScheduleOrdersActivity list = Robolectric.buildActivity(ScheduleOrdersActivity.class).setup().get();
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Orders Not Alloted", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((TableLayout) list.findViewById(R.id.schedule_orderList_Tbllyt)).getChildCount());

		server.stop();
		list.findViewById(R.id.refresh_btn).performClick();
		// The failed refresh is the second toast, told apart from the first by the count.
		StandIn.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	private AllocatedOrderActivity open(String orderId) throws Exception {
		StandIn.chooseOrder("Ravi Kumar", "D101", orderId);
		AllocatedOrderActivity details = Robolectric.buildActivity(AllocatedOrderActivity.class).setup().get();
		StandIn.waitFor(() -> ((Spinner) details.findViewById(R.id.spinner)).getAdapter() != null);
		return details;
	}

	@Test
	public void detailsShowProductsRecipientAndStatuses() throws Exception {
		AllocatedOrderActivity details = open("5001");
		assertEquals("5001", text(details.getWindow().getDecorView(), R.id.orderId_txtvew));
		TableLayout products = (TableLayout) details.findViewById(R.id.allocateOrder_Products_Tbllyt);
		// One header row plus two products.
		assertEquals(3, products.getChildCount());
		// Name and quantity are shown with a leading space.
		assertEquals(" Chocolate Box", text(products.getChildAt(2), R.id.productName_txtvew));
		assertEquals(" 2", text(products.getChildAt(2), R.id.productQuantity_txtvew));
		ImageView image = (ImageView) products.getChildAt(1).findViewById(R.id.productImage_txtvew);
		// Product images load in the background, so the test waits for the drawable.
		StandIn.waitFor(() -> image.getDrawable() != null);
		// Recipient name, address and city are joined with newlines.
		assertEquals("Meena Iyer\n12 Park Lane\nHyderabad", text(details.getWindow().getDecorView(), R.id.receipientDetailsText));
		assertEquals("Suresh Iyer", text(details.getWindow().getDecorView(), R.id.senderDetailsText));
		assertEquals("Call before delivery", text(details.getWindow().getDecorView(), R.id.ShippingInstructionText));
		// Seven entries, which covers positions 0 to 6 used by the delivery tests.
		assertEquals(7, ((Spinner) details.findViewById(R.id.spinner)).getAdapter().getCount());

		details.findViewById(R.id.reciepentPhnno_txtvew).performClick();
		// Tapping the phone number starts a call intent with a tel: URI.
		assertEquals("tel:+91-9000000001", StandIn.next(details, Intent.ACTION_CALL).getData().toString());
		Button zipper = (Button) details.findViewById(R.id.zipperCode_btn);
		// The zipper row shows for this order and opens a view intent; order 5002 hides it.
		assertEquals(View.VISIBLE, details.findViewById(R.id.zipperCode_tblRow).getVisibility());
		zipper.performClick();
		assertEquals("http://zip.pr/IN/AB12CD", StandIn.next(details, Intent.ACTION_VIEW).getData().toString());
		details.findViewById(R.id.update_btn).performClick();
		assertEquals(UploadSignaturePhotoActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownZipperIsHiddenAndLabelsReload() throws Exception {
		AllocatedOrderActivity details = open("5002");
		assertEquals(View.GONE, details.findViewById(R.id.zipperCode_tblRow).getVisibility());
		TextView recipient = (TextView) details.findViewById(R.id.receipientDetailsText);
		recipient.setText("");
		// updateLabelText refills the recipient text in the background, so the cleared field is
		// polled until it has content again.
		details.updateLabelText();
		StandIn.waitFor(() -> recipient.length() > 0);
		assertEquals("Kiran Shah\n4 Lake View Road\nHyderabad", recipient.getText().toString());
	}
}
