/*
 * Robolectric tests for the recipient camera screen and the product capture screen. Each test
 * starts the delivery server through StandIn, takes a picture, presses upload and waits for the
 * screen to finish. It then checks the toast, the shared image lists on WebServices, and the keys
 * under which the server kept each upload for the order.
 */
package com.mibetec.deliveryexecutive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.mibetec.deliveryexecutive.models.Utilities;
import com.mibetec.deliveryexecutive.models.WebServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import deliverystub.DeliveryServer;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	private DeliveryServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.installCamera();
		// These lists live on the WebServices singleton and outlive a single test, so counts would
		// carry over without clearing them.
		WebServices.getInstance().getCapturedImages().clear();
		WebServices.getInstance().getProductsImages().clear();
	}

	/**
	 * The size check compares against the count taken just before the click, so it holds whatever
	 * earlier uploads left in the list.
	 */
	private CameraActivity takeAndUpload(int width, int height) throws Exception {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		StandIn.takePicture(camera, width, height);
		int before = WebServices.getInstance().getCapturedImages().size();
		camera.findViewById(R.id.uploadPhoto_btn).performClick();
		StandIn.waitFor(() -> camera.isFinishing());
		assertEquals("File Uploaded Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, WebServices.getInstance().getCapturedImages().size());
		return camera;
	}

	@Test
	public void recipientPhotosAreScaledAndUploadedUnderTheOrderId() throws Exception {
		CameraActivity.OrderID = "5001";
		CameraActivity camera = takeAndUpload(400, 300);
		Bitmap shown = ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.CameraPhotoImage)).getDrawable()).getBitmap();
		// A 400x300 capture is shown at 1024x768, both sides grown by the same factor of 2.56.
		assertEquals(Arrays.asList(1024, 768), Arrays.asList(shown.getWidth(), shown.getHeight()));
		assertEquals("key", Utilities.loadPref(camera, "Start", ""));
		// A second upload for the same order is kept under the order id plus -2, while the first
		// upload keeps the bare id.
		takeAndUpload(300, 400);
		assertEquals(Arrays.asList("5001", "5001-2"), Arrays.asList(server.kept("/UploadCustomerImageService", "5001").keySet().toArray()));
	}

	@Test
	public void productPhotosAreUploadedAndCancelRetakes() throws Exception {
		ProdutcsCaptureActivity.OrderID = "6001";
		ProdutcsCaptureActivity products = Robolectric.buildActivity(ProdutcsCaptureActivity.class).setup().get();
		StandIn.takePicture(products, 300, 400);
		// Cancel must discard the photo and fire a new image-capture intent, which the next line
		// looks for.
		products.findViewById(R.id.takenPhotoCancel_btn).performClick();
		assertNotNull(StandIn.next(products, MediaStore.ACTION_IMAGE_CAPTURE));
		products.findViewById(R.id.uploadPhoto_btn).performClick();
		StandIn.waitFor(() -> products.isFinishing());
		assertEquals(1, WebServices.getInstance().getProductsImages().size());
		// Product uploads carry a -1 suffix even for the first image, unlike recipient photos.
		assertEquals("[6001-1]", server.kept("/UploadProductImageService", "6001").keySet().toString());
	}
}
