/*
 * Lets the recipient draw a signature with a finger and uploads it for the current order. The
 * Signature view gathers touch points into one Path. On save, the activity renders that view into
 * a bitmap, puts it with the static OrderID and name into a JSON body, and posts it from a
 * background thread. The reply comes back to the main thread through the handler. There the
 * progress dialog closes and, only if the service reports success, the bitmap joins the shared
 * signed-images list and the screen finishes.
 */
package com.mibetec.deliveryexecutive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mibetec.deliveryexecutive.models.Utilities;
import com.mibetec.deliveryexecutive.models.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recipient signs on the screen; save sends the signature, as base64 PNG, to the recipient
 * details service and, once it is saved, adds it to the signed images.
 */
public class CaptureSignatureActivity extends Activity {

	/**
	 * Static, so values set by the screen that opens this one are read at save time; nothing in
	 * this class assigns them.
	 */
	public static String name;
	public static String OrderID;

	private Signature mSignature;
	/**
	 * Created during construction on the main thread, so runnables posted to it from the upload
	 * thread run where dialogs, toasts and finish must be called.
	 */
	private Handler handler = new Handler();
	/**
	 * Shown only while an upload is in flight; it is cancelable, so the user can dismiss it while
	 * the request keeps running.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_signature);

		dialog = new ProgressDialog(CaptureSignatureActivity.this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		// The pad fills signature_area, and its size at save time fixes the size of the uploaded
		// bitmap.
		mSignature = new Signature(this);
		((LinearLayout) findViewById(R.id.signature_area)).addView(mSignature,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		Button clear_Button = (Button) findViewById(R.id.signature_clear_btn);
		clear_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only resets the drawing; nothing is sent or removed from the signed images.
				mSignature.clear();
			}
		});

		Button save_Button = (Button) findViewById(R.id.signature_save_btn);
		save_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSignature();
			}
		});
	}

	/**
	 * If building the body throws a JSONException, the dialog is never shown and no request
	 * starts, because show and the thread both come after the puts.
	 */
	protected void saveSignature() {
		// Final because the background runnable adds this same bitmap to the signed images on
		// success.
		final Bitmap bitmap = mSignature.getBitmap();
		JSONObject json = new JSONObject();
		try {
			json.put("orderid", OrderID);
			json.put("name", name);
			json.put("signature", Utilities.encodeTobase64(bitmap));
			dialog.show();
			new Thread() {
				public void run() {
					// The blocking network call runs off the main thread; a null response is
					// treated as no connection.
					final String response = WebServices.postRequest(WebServices.UPLOAD_RECEIPIENT_DETAILS_URL, json,
							CaptureSignatureActivity.this);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Dismissed before any branch, so the dialog closes on failure,
							// success and unreadable replies alike.
							dialog.dismiss();
							try {
								// On a null response the screen stays open, so the user can press
								// save again.
								if (response == null) {
									Toast.makeText(getApplicationContext(), "Please check your Internet Connection",
											Toast.LENGTH_LONG).show();
								} else {
									String result = new JSONObject(response).optString("recipientdetailsresult");
									// Success is recognised only by this exact message; any other
									// reply text is just shown and the screen stays open.
									if (result.equals("Recipient Details Saved Successfully")) {
										WebServices.getInstance().getSignedImages().add(bitmap);
										finish();
									}
									// Shown in both cases, so on success the message still appears
									// after finish.
									Toast.makeText(CaptureSignatureActivity.this, result, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception ex) {
								// A reply that is not valid JSON lands here and is only logged;
								// the dialog is already gone.
								ex.printStackTrace();
							}
						}
					});
				}
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The signature area: a path that follows the finger.
	 */
	static class Signature extends View {

		/**
		 * Configured in the constructor as a black, 5-pixel, anti-aliased stroke; the stroke style
		 * draws the path as a line instead of filling its outline.
		 */
		private Paint paint = new Paint();
		/**
		 * Holds every stroke since the last clear; each ACTION_DOWN starts a new contour without
		 * erasing earlier ones.
		 */
		private Path path = new Path();

		public Signature(Context context) {
			super(context);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5f);
			setBackgroundColor(Color.WHITE);
		}

		public void clear() {
			path.reset();
			invalidate();
		}

		public Bitmap getBitmap() {
			// Uses the view's current size; draw paints the white background and then the path
			// from onDraw, so the bitmap matches what the user sees.
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			return bitmap;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// DOWN moves the pen without drawing, while MOVE and UP extend the line to the touch
			// point. For example, DOWN at (20,20), MOVE to (120,60) and UP at (200,30) give two
			// joined segments.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				break;
			default:
				// Other actions, such as a cancel, are declined and cause no redraw.
				return false;
			}
			// Redraws after each handled event so the stroke follows the finger; returning true
			// keeps the later MOVE and UP events coming to this view.
			invalidate();
			return true;
		}
	}
}
