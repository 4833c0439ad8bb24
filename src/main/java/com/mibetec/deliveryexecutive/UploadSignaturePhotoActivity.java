/*
 * Lets a delivery executive record how the current order ended. It loads the order detail from
 * WebServices on worker threads, fills the recipient fields and a status spinner, and shows the
 * signature, photo and product images held in the WebServices singleton. Worker threads do the
 * network calls and post results through one main-thread Handler, sharing one progress dialog and
 * the orderDetail field. The update button first posts the chosen status through callService,
 * which also stores it in a preference. For delivery outcomes it then calls
 * photoUpload_StatusSerciceCall, which reads that preference to choose the receiver field.
 */
package com.mibetec.deliveryexecutive;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetec.deliveryexecutive.models.OrderDetail;
import com.mibetec.deliveryexecutive.models.Recipient;
import com.mibetec.deliveryexecutive.models.Utilities;
import com.mibetec.deliveryexecutive.models.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields because spinner listeners, fetch callbacks and the submit path read
 * each other's results, for example selected and relation_Selected.
 */
public class UploadSignaturePhotoActivity extends Activity {

	TextView orderId_TextView;
	private Bitmap bitmap;
	EditText photoSelection_EditText, spokenTo_EditText;
	/**
	 * relation_Selected is filled by the relation spinner listener and sent as resrelation;
	 * reason_Selected is rebuilt on each photo-status upload.
	 */
	String photoIntrest_Selected, reason_Selected, relation_Selected;
	Spinner phtoIntersrted_Spinner, Status_Spinner;

	public static String RecipientName;

	public static final int SIGNATURE_ACTIVITY = 1;
	public static final int CAPTURED_ACTIVITY = 1;
	public static final int PRODUCT_CAPTURED_ACTIVITY = 1;

	/**
	 * Both fields are bound to the same StatusMessageText view: one shows the order status, the
	 * other carries the status-selection error.
	 */
	TextView statusMessage_TextView, statusMsg_TextView;

	/**
	 * Label of the current status spinner item, set by the listener in updateStatusSpinner and
	 * read only after updateConditions accepts a selection.
	 */
	private String selected;
	/**
	 * Filled in photoUpload_StatusSerciceCall from either the spoken-to field or the delivered-to
	 * field, depending on the stored status.
	 */
	String deliverToOrSpokento, photoStatus;

	// declare linearlayout and imageviews
	LinearLayout uploadPhoto_LinearLayout, uploadSignature_LinearLayout, uploadProducts_LinearLayout;
	/**
	 * photoImage, SignatureImage and ProductImage only hold the last ImageView created while each
	 * strip is rebuilt.
	 */
	ImageView upload_photo_ImageView, photoImage, SignatureImage, ProductImage;
	LinearLayout total_layout;

	/**
	 * Request code for the app-details settings screen opened from hasPermissions.
	 */
	private static final int REQUEST_PERMISSION_SETTING = 100;

	/**
	 * Created with the activity on the main thread, so runnables posted from worker threads update
	 * views on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * One dialog shared by onCreate and every request; whichever callback finishes first dismisses
	 * it.
	 */
	private ProgressDialog dialog;
	/**
	 * Written by the worker threads in updateRecipientDetails and updateOderDetailsTable, then
	 * read in the runnables they post.
	 */
	private OrderDetail orderDetail;

	/**
	 * Builds the UI and starts two order-detail fetches. WebServices' current order must be set
	 * before this screen opens, because its id and status are read directly here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo_signature);

		// Action Bar
		ActionBar bar = getActionBar();
		bar.setTitle("QuickGift-Delivery App");
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);

		orderId_TextView = (TextView) findViewById(R.id.orderId_txtvew);

		dialog = new ProgressDialog(UploadSignaturePhotoActivity.this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		// Starts the recipient fetch first; that method shows the dialog itself before its worker
		// starts.
		updateRecipientDetails();

		// On API 23 and up, hasPermissions returns false at the first denied permission, and then
		// all three are requested together with request code 10.
		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA };
		if (!hasPermissions(UploadSignaturePhotoActivity.this, permissions)) {
			ActivityCompat.requestPermissions(UploadSignaturePhotoActivity.this, permissions, 10);
		}

		photoSelection_EditText = (EditText) findViewById(R.id.photoSelection_Edttxt);

		// The spoken-to row starts hidden; its text is sent in place of the delivered-to name when
		// the stored status is Recipient Refused.
		spokenTo_EditText = (EditText) findViewById(R.id.spokenTo_edttxt);
		Status_Spinner = (Spinner) findViewById(R.id.spinner);
		((TableRow) findViewById(R.id.spokenToRow)).setVisibility(View.GONE);

		// Holds the delivery-detail controls; the status spinner listener hides it for outcomes
		// that skip the photo and signature step.
		total_layout = (LinearLayout) findViewById(R.id.total_layout);
		((EditText) findViewById(R.id.reasonDescription_edttxt)).setVisibility(View.GONE);

		orderId_TextView.setText(WebServices.getInstance().getOrder().getOrderid());

		statusMessage_TextView = (TextView) findViewById(R.id.StatusMessageText);

		statusMessage_TextView.setText(WebServices.getInstance().getOrder().getOrderStatus());

		uploadPhoto_LinearLayout = (LinearLayout) findViewById(R.id.uploadPhotoLinear);
		// Stays hidden until the recipient data or the interest spinner decides whether a photo is
		// wanted.
		uploadPhoto_LinearLayout.setVisibility(View.GONE);

		statusMsg_TextView = (TextView) findViewById(R.id.StatusMessageText);
		uploadSignature_LinearLayout = (LinearLayout) findViewById(R.id.uploadSignatureLinear);
		uploadProducts_LinearLayout = (LinearLayout) findViewById(R.id.uploadProductsLinear);

		// Photo interest spinner
		phtoIntersrted_Spinner = (Spinner) findViewById(R.id.intrestedSpinner);
		// Position 0 means no photo and position 1 means take a photo; the submit path and
		// getPhtoSatusSpinnerPosition test these indexes, not the labels.
		ArrayAdapter<String> interestAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { "Not Intrested", "Take a photo" });
		interestAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		phtoIntersrted_Spinner.setAdapter(interestAdapter);

		phtoIntersrted_Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				photoIntrest_Selected = parent.getItemAtPosition(position).toString();
				// Switches between the photo section and the reason section to match the new
				// choice.
				getPhtoSatusSpinnerPosition();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// reference to the spinner in the layout
		Spinner spinner = (Spinner) findViewById(R.id.relationSpinner);
		// initialize the adapter with the display layout and the relation names
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { "Self", "Mother", "Father", "Brother", "Sister", "Son", "Doughter", "Friend", "Relative",
						"Security" });
		// to set the display options
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// set the adapter we created
		spinner.setAdapter(adapter);

		Spinner reasonSpinner = (Spinner) findViewById(R.id.reasonSpinner);

		// Order matters: getReasonSpinnerPosition fills the description field according to index
		// 0, 1 or 2.
		ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { "Recipient Not Interestsed", "Recipient Not Available", "Other reason" });
		reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		reasonSpinner.setAdapter(reasonAdapter);
		reasonSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Prefills the editable description for the chosen reason.
				getReasonSpinnerPosition();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// The worker only posts to the main thread, so the posted block runs after onCreate
		// returns: it dismisses the dialog and then starts the status-list fetch.
		dialog.show();
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						updateOderDetailsTable();
					}
				});
			}
		}.start();

		// buttons & actions
		// update details button
		Button updateDeliverToBtn = (Button) findViewById(R.id.updateDeliverTo_btn);

		updateDeliverToBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Submission is rejected unless a status other than the first item is chosen; with
				// no status list loaded the position is -1, which fails too.
				if (updateConditions()) {
					// These four outcomes only post the status and return to the scheduled orders
					// list, with no photo-status record.
					if (selected.equals("Address Not Found") || selected.equals("Recipient Not Found")
							|| selected.equals("save delivery") || selected.equals("Door Locked")) {
						// callService saves the status preference before starting its request; the
						// next activity starts without waiting for the response.
						callService();
						Intent i = new Intent(getApplicationContext(), ScheduleOrdersActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					} else if (selected.equals("Recipient Refused")) {
						callService();
						Intent i = new Intent(getApplicationContext(), RefusedOrdersActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					} else if (phtoIntersrted_Spinner.getSelectedItemPosition() == 1) {
						if (!Utilities.loadPref(UploadSignaturePhotoActivity.this, "Start", "").equals("")) {
							callService();
							// Runs after callService, so the status preference it saved is already
							// in place when this method reads it.
							photoUpload_StatusSerciceCall();
						} else {
							Toast.makeText(UploadSignaturePhotoActivity.this, "Please capture a photo",
									Toast.LENGTH_LONG).show();
						}
					} else {
						// No photo wanted: post the status, then the photo-status record with the
						// typed reason.
						callService();
						photoUpload_StatusSerciceCall();
					}
				}

			}
		});

		// Upload Signature button click event
		Button uploadSigBtn = (Button) findViewById(R.id.uploadd_sign_btn);
		uploadSigBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// All three capture buttons share this gate: a network connection first, then
					// a non-blank delivered-to name.
					boolean status = WebServices.isNetworkAvailable(getApplicationContext());
					if (!status)
						Toast.makeText(getApplicationContext(), "Please check your Internet Connection",
								Toast.LENGTH_LONG).show();
					else {
						EditText deliverdTo_EditText = (EditText) findViewById(R.id.deliverdTo_edttxt);
						// Because of trim, a name made only of spaces counts as empty.
						if (!(deliverdTo_EditText.getText().toString().trim().length() == 0)) {
							// Parsing the stored Login preference serves as a login check: invalid
							// JSON throws, and the catch below skips opening the signature screen.
							try {
								// Check Login Details
								new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));

								// The capture screen reads its order through these static fields,
								// so they must be set before it starts; both get the order id.
								CaptureSignatureActivity.name = orderId_TextView.getText().toString();
								CaptureSignatureActivity.OrderID = orderId_TextView.getText().toString();

								// Go to Capture Signature
								Intent i = new Intent(UploadSignaturePhotoActivity.this,
										CaptureSignatureActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// Started for a result, so onActivityResult runs when the
								// signature screen returns.
								startActivityForResult(i, SIGNATURE_ACTIVITY);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							deliverdTo_EditText.setError("Please enter Name");
							deliverdTo_EditText.requestFocus();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Upload Photo button Click event
		Button uploadPhotoBtn = (Button) findViewById(R.id.upload_photo_btn);
		uploadPhotoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					boolean status = WebServices.isNetworkAvailable(getApplicationContext());
					if (!status)
						Toast.makeText(getApplicationContext(), "Please check your Internet Connection",
								Toast.LENGTH_LONG).show();
					else {
						EditText deliverdTo_EditText = (EditText) findViewById(R.id.deliverdTo_edttxt);
						if (!(deliverdTo_EditText.getText().toString().trim().length() == 0)) {

							// CameraActivity reads the trimmed order id from this static field.
							CameraActivity.OrderID = orderId_TextView.getText().toString().trim();
							Intent i = new Intent(UploadSignaturePhotoActivity.this, CameraActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(i, CAPTURED_ACTIVITY);
						} else {
							deliverdTo_EditText.setError("Please enter Name");
							deliverdTo_EditText.requestFocus();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Upload Products button Click event
		Button uploadProducts = (Button) findViewById(R.id.uploadProduts);
		uploadProducts.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					boolean status = WebServices.isNetworkAvailable(getApplicationContext());
					if (!status)
						Toast.makeText(getApplicationContext(), "Please check your Internet Connection",
								Toast.LENGTH_LONG).show();
					else {
						EditText deliverdTo_EditText = (EditText) findViewById(R.id.deliverdTo_edttxt);
						if (!(deliverdTo_EditText.getText().toString().trim().length() == 0)) {

							ProdutcsCaptureActivity.OrderID = orderId_TextView.getText().toString().trim();

							Intent i = new Intent(UploadSignaturePhotoActivity.this, ProdutcsCaptureActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// Started without a result, so only onResume redraws the product strip
							// when this screen returns.
							startActivity(i);
						} else {
							deliverdTo_EditText.setError("Please enter Name");
							deliverdTo_EditText.requestFocus();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Stores the relation label that is sent as resrelation; the field keeps its previous
		// value until this listener fires.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				relation_Selected = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Posts the delivery record (photo status, receiver name, order id, comment, relation) to
	 * PHOTO_UPLAOD_STATUS_URL on a worker thread. Back on the main thread, a non-null response
	 * clears the singleton's three image lists and opens the scheduled orders list. A null
	 * response only shows a network toast and keeps the images.
	 */
	private void photoUpload_StatusSerciceCall() {
		dialog.show();
		JSONObject paramJson = new JSONObject();
		try {
			// Login must parse as JSON; otherwise the JSONException ends the method before any
			// request starts.
			new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));

			// Reads the status that callService saved: for Recipient Refused the spoken-to name is
			// sent, otherwise the delivered-to name.
			if (Utilities.loadPref(getApplicationContext(), "recipeientRefusedStatus", "")
					.equals("Recipient Refused")) {
				deliverToOrSpokento = spokenTo_EditText.getText().toString();
			} else {
				EditText deliverdTo_EditText = (EditText) findViewById(R.id.deliverdTo_edttxt);
				deliverToOrSpokento = deliverdTo_EditText.getText().toString();
			}
			// Example: interest position 0 sends "with Out"; position 1 sends whatever the photo
			// field holds, which updateRecipient filled from the recipient's photo value.
			paramJson.put("photostatus",
					phtoIntersrted_Spinner.getSelectedItemPosition() == 0 ? "with Out"
							: photoSelection_EditText.getText().toString());
			paramJson.put("deliveredto", deliverToOrSpokento);
			paramJson.put("orderid", WebServices.getInstance().getOrder().getOrderid());
			// Only the no-photo branch sends a comment.
			if (phtoIntersrted_Spinner.getSelectedItemPosition() == 0) {
				Spinner reason_Spinner = (Spinner) findViewById(R.id.reasonSpinner);
				if (reason_Spinner.getSelectedItemPosition() == 0)
					reason_Selected = "As Recipient is not available at the time of delivery, We are unable to send photo. Gift was delivered to Family Members-GIFTSHOP.EXAMPLE";
				if (reason_Spinner.getSelectedItemPosition() == 1)
					reason_Selected = "As Recipient is Not Interested in photo, we are unable to send the same.-GIFTSHOP.EXAMPLE";
				// the typed description is what gets sent
				reason_Selected = ((EditText) findViewById(R.id.reasonDescription_edttxt)).getText().toString();
			} else {
				reason_Selected = "";
			}

			paramJson.put("rescommemts", reason_Selected);
			paramJson.put("resrelation", relation_Selected);
			new Thread() {
				public void run() {
					final String response = WebServices.postRequest(
							WebServices.PHOTO_UPLAOD_STATUS_URL, paramJson,
							UploadSignaturePhotoActivity.this);
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							try {
								if (response == null) {
									Toast.makeText(getApplicationContext(),
											"Please check your Internet Connection", Toast.LENGTH_LONG).show();
								} else {
									JSONObject jobj = new JSONObject(response);
									// Both outcomes clear the captured, product and signed image
									// lists and then navigate; only the toast text depends on the
									// photostatus field.
									if (jobj.optString("photostatus").equals("Photo Uploaded")) {
										Toast.makeText(getApplicationContext(), "Uploaded", Toast.LENGTH_LONG).show();
										WebServices.getInstance().setCapturedImages(null);
										WebServices.getInstance().setProductsImages(null);
										WebServices.getInstance().setSignedImages(null);
									} else {
										Toast.makeText(getApplicationContext(), "Updated", Toast.LENGTH_LONG).show();
										WebServices.getInstance().setCapturedImages(null);
										WebServices.getInstance().setProductsImages(null);
										WebServices.getInstance().setSignedImages(null);
									}
									Intent i = new Intent(getApplicationContext(), ScheduleOrdersActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
								}// end of else
							} catch (Exception ex)

							{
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
	 * Fetches the OrderDetail for the current order on a worker thread. On the main thread it
	 * fills the status spinner only when the result is non-null; otherwise the spinner stays empty
	 * and updateConditions blocks submission.
	 */
	protected void updateOderDetailsTable() {

		dialog.show();
		JSONObject pobj = new JSONObject();
		try {
			pobj.put("executiveorderid", WebServices.getInstance().getOrder().getOrderid());

			new Thread() {
				public void run() {
					orderDetail = WebServices.getOrderDetail(pobj, UploadSignaturePhotoActivity.this);

					handler.post(new Runnable() {
						@Override
						public void run() {

							if (dialog.isShowing())
								dialog.dismiss();

							if (orderDetail != null)
								updateStatusSpinner();
						}
					});

				}
			}.start();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the status spinner's items with the server's status list, so the statuses offered
	 * come from the fetched detail, not from this class.
	 */
	protected void updateStatusSpinner() {
		// initialize the adapter with the display layout and the order status list
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				orderDetail.getStatusList());
		// to set the display options
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// set the adapter we created
		Status_Spinner.setAdapter(adapter);
		// this listener will be triggered when the user selects an element
		// from the list
		Status_Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// selected holds the label text, so every later comparison depends on the server
				// sending these exact status strings.
				selected = parent.getItemAtPosition(position).toString();

				// Example: Door Locked or Recipient Refused hides the delivery details, and so
				// does the Select Status placeholder; any other status shows them.
				if (selected.equals("Address Not Found") || selected.equals("Recipient Not Found")
						|| selected.equals("save delivery") || selected.equals("Door Locked")
						|| selected.equals("Recipient Refused") || selected.equals("Select Status")) {

					total_layout.setVisibility(View.GONE);
				}

				else {
					total_layout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	protected void applyConditions() {
	}

	/**
	 * Posts the executive name, the dealer id (sent under the key delaerid), the order id and the
	 * selected status to UPDATE_ORDER_STATUS_URL on a worker thread. Login must parse as JSON with
	 * executivename and dealerid fields, or a JSONException stops the method before any request.
	 */
	public void callService() {
		// Check Login Details
		JSONObject paramJson = new JSONObject();
		try {
			JSONObject loginObj = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));

			paramJson.put("executivename", loginObj.getString("executivename"));
			paramJson.put("delaerid", loginObj.getString("dealerid"));
			// order id text view
			paramJson.put("orderid", WebServices.getInstance().getOrder().getOrderid().toString());
			// status spinner
			paramJson.put("orderstatus", selected);
			// Saved before the request so that photoUpload_StatusSerciceCall, called right after
			// this, sees the same status.
			Utilities.savePref(getApplicationContext(), "recipeientRefusedStatus", selected);

			new Thread() {
				public void run() {
					final String response = WebServices.postRequest(
							WebServices.UPDATE_ORDER_STATUS_URL, paramJson,
							UploadSignaturePhotoActivity.this);
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (response == null) {
									Toast.makeText(getApplicationContext(),
											"Please check your Internet Connection", Toast.LENGTH_LONG).show();
								} else {

									JSONObject jobj = new JSONObject(response);
									// Only this exact success string finishes the activity; any
									// other text shows a failure toast and leaves the screen open.
									if (jobj.optString("orderstatusresult")
											.equals("Order Status Updated Successfully")) {
										Toast.makeText(getApplicationContext(), "Order Status Updated Successfully",
												Toast.LENGTH_LONG).show();
										finish();
									} else
										Toast.makeText(getApplicationContext(), "Order Status Not Updated",
												Toast.LENGTH_LONG).show();
								}// end of else
							} catch (Exception ex)

							{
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
	 * Handles a photo-status response the same way as the callback in
	 * photoUpload_StatusSerciceCall: null shows a network toast, and anything else clears the
	 * three image lists and opens the scheduled orders list.
	 */
	private void updatecall(String response) {
		try {
			if (response == null) {
				Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG)
						.show();
			} else {
				// Malformed JSON throws and is caught below, so no navigation happens.
				JSONObject jobj = new JSONObject(response);
				if (jobj.optString("photostatus").equals("Photo Uploaded")) {
					Toast.makeText(getApplicationContext(), "Uploaded", Toast.LENGTH_LONG).show();
					WebServices.getInstance().setCapturedImages(null);
					WebServices.getInstance().setProductsImages(null);
					WebServices.getInstance().setSignedImages(null);
				} else {
					Toast.makeText(getApplicationContext(), "Updated", Toast.LENGTH_LONG).show();
					WebServices.getInstance().setCapturedImages(null);
					WebServices.getInstance().setProductsImages(null);
					WebServices.getInstance().setSignedImages(null);
				}
				Intent i = new Intent(getApplicationContext(), ScheduleOrdersActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}// end of else
		} catch (Exception ex)

		{
			ex.printStackTrace();
		}
	}

	/**
	 * Index 0 is treated as the placeholder entry; -1 comes back when the spinner has no items.
	 */
	protected boolean updateConditions() {
		if (Status_Spinner.getSelectedItemPosition() <= 0) {
			statusMsg_TextView.setError("Please select one status");
			Toast.makeText(getApplicationContext(), "Please select one status", Toast.LENGTH_SHORT).show();

			return false;
		}

		return true;
	}

	/**
	 * Returns true below API 23, or when given no context or an empty permission array, because
	 * the loop is skipped. Otherwise it stops at the first denied permission and returns false
	 * after setting the permissionsAsked preference.
	 */
	private boolean hasPermissions(Context context, String[] permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permission != null && permission.length > 0) {
			for (String p : permission) {
				if (ActivityCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_DENIED) {
					// opens the app settings screen when a permission asked for before is set to never ask again
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, p) == false
							&& !Utilities.loadPref(this, "permissionsAsked", "").equals("")) {
						Log.e("set to never ask again", p);
						Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						i.setData(Uri.fromParts("package", getPackageName(), null));
						startActivityForResult(i, REQUEST_PERMISSION_SETTING);
					}
					// Example: on first launch the flag is empty, so no settings screen opens and
					// the flag becomes yes. On a later launch a permanently denied permission
					// shows no rationale and the flag is set, so the settings screen opens.
					Utilities.savePref(this, "permissionsAsked", "yes");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Index 0 fills the not-interested text, 1 the not-available text, and 2 clears the field for
	 * a typed reason. The user can still edit the text afterwards, and the edited text is what the
	 * upload sends.
	 */
	protected void getReasonSpinnerPosition() {
		EditText comments = (EditText) findViewById(R.id.reasonDescription_edttxt);
		reason_Selected = comments.getText().toString();
		Spinner reason_Spinner = (Spinner) findViewById(R.id.reasonSpinner);
		if (reason_Spinner.getSelectedItemPosition() == 0) {
			comments.setText("As Recipient is Not Interested in photo, we are unable to send the same.-GIFTSHOP.EXAMPLE");
		}
		if (reason_Spinner.getSelectedItemPosition() == 1) {
			comments.setText(
					"As Recipient is not available at the time of delivery, We are unable to send photo. Gift was delivered to Family Members-GIFTSHOP.EXAMPLE");
		}
		if (reason_Spinner.getSelectedItemPosition() == 2) {
			comments.setText("");
		}
	}

	// Loads the order details and fills in the recipient
	protected void updateRecipientDetails() {

		// The worker makes two requests with the same payload: getOrderDetail for the parsed
		// detail and a raw post to ORDER_DETAILS_SERVICE_URL. Both must return a value before the
		// recipient is filled in.
		JSONObject json = new JSONObject();
		try {
			dialog.show();
			json.put("executiveorderid", WebServices.getInstance().getOrder().getOrderid());

			new Thread() {
				public void run() {
					orderDetail = WebServices.getOrderDetail(json, UploadSignaturePhotoActivity.this);

					final String res = WebServices.postRequest(
							WebServices.ORDER_DETAILS_SERVICE_URL, json,
							UploadSignaturePhotoActivity.this);
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							// Either a null raw response or a null detail counts as a network
							// failure.
							if (res == null || orderDetail == null)
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection",
										Toast.LENGTH_LONG).show();
							else {
								updateRecipient(orderDetail.getRecepient());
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
	 * Reads the interest spinner's position rather than the listener's argument. Position 0 shows
	 * the reason row and description and hides the photo area; position 1 does the reverse.
	 */
	protected void getPhtoSatusSpinnerPosition() {
		Spinner intrested_Spinner = (Spinner) findViewById(R.id.intrestedSpinner);
		if (intrested_Spinner.getSelectedItemPosition() == 0) {
			((RelativeLayout) findViewById(R.id.upload_Photo_Rellayout)).setVisibility(View.GONE);
			uploadPhoto_LinearLayout.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.reasonTblRow)).setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.reasonDescription_edttxt)).setVisibility(View.VISIBLE);
		} else {
			((RelativeLayout) findViewById(R.id.upload_Photo_Rellayout)).setVisibility(View.VISIBLE);
			uploadPhoto_LinearLayout.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.reasonTblRow)).setVisibility(View.GONE);
			((EditText) findViewById(R.id.reasonDescription_edttxt)).setVisibility(View.GONE);
		}

	}

	/**
	 * Fills the delivered-to name and the photo field from the fetched recipient. When the photo
	 * value is exactly "no", the interest row, the photo area and the reason row are hidden; any
	 * other value shows the interest row and photo area. Because this runs after the fetch
	 * returns, it can override what the interest spinner set earlier.
	 */
	protected void updateRecipient(Recipient recipient) {
		((EditText) findViewById(R.id.deliverdTo_edttxt)).setText(recipient.getRecipient_name());
		photoSelection_EditText.setText(recipient.getPhoto());
		if (photoSelection_EditText.getText().toString().equals("no")) {
			((TableRow) findViewById(R.id.intrestedSpinner_TblRow)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.upload_Photo_Rellayout)).setVisibility(View.GONE);
			uploadPhoto_LinearLayout.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.reasonTblRow)).setVisibility(View.GONE);

		} else {
			((TableRow) findViewById(R.id.intrestedSpinner_TblRow)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.upload_Photo_Rellayout)).setVisibility(View.VISIBLE);
			uploadPhoto_LinearLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Rebuilds the photo strip from the singleton's captured list. Clearing it first stops
	 * repeated calls from onResume and onActivityResult from adding duplicates.
	 */
	protected void multiplePhotos() {

		uploadPhoto_LinearLayout.removeAllViews();

		// The list must be non-null, since size() is called outside the per-item try.
		for (int i = 0; i < WebServices.getInstance().getCapturedImages().size(); i++) {
			// A failure on one image is swallowed, so the remaining images still display.
			try {

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, // width
								ViewGroup.LayoutParams.WRAP_CONTENT)); // height

				photoImage = new ImageView(this);
				photoImage.setBackgroundResource(R.drawable.border);
				params.setMargins(5, 5, 5, 5);
				photoImage.setLayoutParams(params);
				photoImage.setFocusable(true);
				Bitmap bmp = WebServices.getInstance().getCapturedImages().get(i);
				photoImage.setImageBitmap(bmp);

				uploadPhoto_LinearLayout.addView(photoImage);

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Works like multiplePhotos but for product images, without the border background or
	 * focusability.
	 */
	protected void multipleProductPhotos() {

		uploadProducts_LinearLayout.removeAllViews();

		for (int i = 0; i < WebServices.getInstance().getProductsImages().size(); i++) {
			try {

				ProductImage = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, // width
								ViewGroup.LayoutParams.WRAP_CONTENT)); // height

				params.setMargins(5, 5, 5, 5);
				ProductImage.setLayoutParams(params);
				Bitmap bmp = WebServices.getInstance().getProductsImages().get(i);
				ProductImage.setImageBitmap(bmp);
				uploadProducts_LinearLayout.addView(ProductImage);

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Signature thumbnails use a fixed 200 by 200 pixel size with 1 pixel margins, unlike the
	 * wrap-content photo and product images.
	 */
	protected void multipleSignatures() {
		uploadSignature_LinearLayout.removeAllViews();
		for (int i = 0; i < WebServices.getInstance().getSignedImages().size(); i++) {
			try {
				SignatureImage = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200,200);
				params.setMargins(1, 1, 1, 1);
				SignatureImage.setLayoutParams(params);
				Bitmap bmp = WebServices.getInstance().getSignedImages().get(i);
				SignatureImage.setImageBitmap(bmp);
				uploadSignature_LinearLayout.addView(SignatureImage);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Redraws all three strips each time the screen returns, which is how product images appear
	 * after ProdutcsCaptureActivity, which is started without a result.
	 */
	@Override
	protected void onResume() {
		multipleSignatures();
		multiplePhotos();
		multipleProductPhotos();
		super.onResume();
	}

	/**
	 * Runs before onResume when an activity started for a result returns.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SIGNATURE_ACTIVITY)
			multipleSignatures();
		else if (requestCode == CAPTURED_ACTIVITY)
			multiplePhotos();
		else if (requestCode == PRODUCT_CAPTURED_ACTIVITY)
			multipleProductPhotos();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.logout_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.main_logout);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Logout stores null for Userid, opens the login screen with CLEAR_TOP and an EXIT extra, and
	 * finishes this screen; the home arrow only finishes it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.main_logout:
			Utilities.savePref(getApplicationContext(), "Userid", null);
			Toast.makeText(getApplicationContext(), "Logout successfully", Toast.LENGTH_LONG).show();
			Intent i = new Intent(getApplicationContext(), DeliversExecutiveLogin.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("EXIT", true);
			startActivity(i);
			finish();
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}
}
