package com.mibetec.deliveryexecutive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import com.mibetec.deliveryexecutive.models.Order;
import com.mibetec.deliveryexecutive.models.Utilities;
import com.mibetec.deliveryexecutive.models.WebServices;

import org.json.JSONObject;

import deliverystub.DeliveryServer;

/**
 * Test support: a fresh stand-in server for each test, on one port for the whole run (WebServices
 * reads its address once), a connected network, and waiting for the app's worker threads.
 */
final class StandIn {

	private static DeliveryServer server;

	static DeliveryServer start() throws Exception {
		int port = 0;
		if (server != null) {
			port = server.getPort();
			server.stop();
		}
		server = new DeliveryServer(port);
		System.setProperty("deliveryexecutive.server", "http://127.0.0.1:" + server.getPort());
		setNetwork(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
				Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
		return server;
	}

	static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Logs the executive in as the login screen stores it, and picks one of their orders as the list does. */
	static Order chooseOrder(String executiveName, String dealerId, String orderId) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		JSONObject login = new JSONObject().put("executivename", executiveName).put("dealerid", dealerId);
		Utilities.savePref(context, "Login", login.toString());
		for (Order order : WebServices.getOrdersList(login, context)) {
			if (order.getOrderid().equals(orderId)) {
				WebServices.getInstance().setOrder(order);
				WebServices.getInstance().getCapturedImages().clear();
				WebServices.getInstance().getProductsImages().clear();
				WebServices.getInstance().getSignedImages().clear();
				return order;
			}
		}
		throw new AssertionError("no order " + orderId);
	}

	/** The camera app: answers MediaStore.ACTION_IMAGE_CAPTURE. */
	static void installCamera() {
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(camera);
		pm.addIntentFilterForActivity(camera, filter);
	}

	/** The camera app takes a width x height picture into the file the activity asked for. */
	static void takePicture(Activity activity, int width, int height) throws Exception {
		Intent capture = next(activity, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** The next activity that the given one started with this action or for this class, or null. */
	static Intent next(Activity activity, String actionOrClass) {
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
			if (actionOrClass.equals(intent.getAction())
					|| intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * Runs the main looper until the condition holds, as the app's threads post back to it; the
	 * looper clock keeps pace with the real one, for the delayed messages of Picasso's threads.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
