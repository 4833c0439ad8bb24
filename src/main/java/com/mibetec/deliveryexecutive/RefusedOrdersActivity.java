/*
 * Records a refused delivery for the order currently held by the WebServices singleton. The form
 * shows the order id, a spoken-to field and a relation spinner. Right after creation, a posted
 * runnable calls updateRecipientDetails. That method fetches the order detail in the background to
 * learn the recipient's photo status and attaches the update button's listener. Pressing the
 * button posts the photo status, person, order id and relation to the status URL, then returns to
 * ScheduleOrdersActivity. The menu offers up navigation and a logout that clears the stored user
 * id and reopens the login screen.
 */
package com.mibetec.deliveryexecutive;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mibetec.deliveryexecutive.models.OrderDetail;
import com.mibetec.deliveryexecutive.models.Recipient;
import com.mibetec.deliveryexecutive.models.Utilities;
import com.mibetec.deliveryexecutive.models.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

public class RefusedOrdersActivity extends Activity {

    /**
     * Written by the worker thread and read only in the runnable it posts to the main thread.
     */
    private OrderDetail orderDetail;
    private ProgressDialog dialog;
    EditText refusedSpokenTo_EditText;
    /**
     * Holds the spinner's current choice and is sent as resrelation; it stays null until the
     * spinner reports a selection.
     */
    String relationSelected;
    /**
     * Recipient photo status from the order detail, echoed back in the update request.
     */
    String photoStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refused_order);
        ActionBar bar = this.getActionBar();
        bar.setTitle("Acme-Delivery App");
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);

        EditText refusedOrderId_EditText = (EditText) findViewById(R.id.refused_orderId_edttxt);
        // The order id comes from the singleton's current order, which must be set before this
        // screen opens.
        refusedOrderId_EditText.setText(WebServices.getInstance().getOrder().getOrderid());

        refusedSpokenTo_EditText = (EditText) findViewById(R.id.refused_spokenTo_edttxt);

        // Spinner spoken to Drop down
        String[] relationArray = new String[]{
                "Self",
                "Mother",
                "Father",
                "Brother",
                "Sister",
                "Son",
                "Doughter",
                "Friend",
                "Relative",
                "Security"

        };

        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                relationArray);
        spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The thread only posts to the main handler, so updateRecipientDetails runs on the UI
        // thread after onCreate returns. The dismiss call there hides a dialog that was not yet
        // shown.
        new Thread() {

            public void run() {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        updateRecipientDetails();
                    }
                });
            }
        }.start();
        Spinner relationSpinner = (Spinner) findViewById(R.id.refused_relationSpinner);
        relationSpinner.setAdapter(spinnerArrayAdapter);

        relationSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // Stores the label text, such as "Mother", not the position.
                        relationSelected = parent.getItemAtPosition(position)
                                .toString();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


    }

    protected void updateRecipient(Recipient orderRecipient) {

        // Only the photo flag of the recipient is kept.
        photoStatus = orderRecipient.getPhoto();

    }

    /**
     * Starts the order-detail fetch and registers the update button's click listener.
     */
    protected void updateRecipientDetails() {

        JSONObject json = new JSONObject();

        try {
            dialog.show();
            json.put("executiveorderid", WebServices.getInstance().getOrder().getOrderid());
            new Thread() {
                public void run() {
                    // The result is stored in the field so the posted runnable can read it; a null
                    // result means the request failed.
                    orderDetail = WebServices.getOrderDetail(json, RefusedOrdersActivity.this);
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            if (orderDetail == null)
                                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                            else
                                updateRecipient(orderDetail.getRecepient());
                        }
                    });
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener is attached here, not in onCreate, so the button does nothing until this
        // method has run.
        Button updateDeliveryTo = (Button) findViewById(R.id.refused_updateDeliverTo_btn);
        updateDeliveryTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.show();
                final JSONObject object = new JSONObject();
                try {
                    new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));

                    // If the detail fetch has not finished or failed, photoStatus is null and
                    // JSONObject.put removes the key, so photostatus is left out of the request.
                    object.put("photostatus", photoStatus);

                    object.put("deliveredto", refusedSpokenTo_EditText
                            .getText().toString());
                    object.put("orderid", WebServices.getInstance().getOrder().getOrderid());
                    // The comments field is always sent empty.
                    object.put("rescommemts", "");
                    object.put("resrelation", relationSelected);

                    new Thread() {
                        public void run() {

                            // The post runs on a worker thread; the reply is handled on the main
                            // thread through the handler.
                            final String response = WebServices.postRequest(WebServices.PHOTO_UPLAOD_STATUS_URL, object, RefusedOrdersActivity.this);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    JSONObject data;
                                    try {
                                        if (response == null) {

                                            Toast.makeText(getApplicationContext(),
                                                    "Please check your Internet Connection", Toast.LENGTH_LONG).show();

                                        } else {

                                            data = new JSONObject(response);

                                            // Only the reply text "Photo Uploaded" counts as
                                            // success; any other value, including a missing key,
                                            // shows "Not Uploaded".
                                            if (data.optString("photostatus").equals("Photo Uploaded")) {

                                                Toast.makeText(getApplicationContext(),
                                                        "Uploaded successfully", Toast.LENGTH_LONG).show();

                                            } else {

                                                Toast.makeText(getApplicationContext(),
                                                        "Not Uploaded", Toast.LENGTH_LONG).show();
                                            }

                                            // Once a reply is parsed, the screen returns to the
                                            // schedule list whatever the outcome; a null reply
                                            // keeps the user here.
                                            Intent next = new Intent(getApplicationContext(), ScheduleOrdersActivity.class);
                                            next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(next);

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }.start();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private Handler handler = new Handler();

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            // The action bar's up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.main_logout:

                // Logout clears only the stored Userid; the Password and Login preferences written
                // at sign-in are left as they are.
                Utilities.savePref(getApplicationContext(), "Userid", null);
                Toast.makeText(getApplicationContext(), "Logout successfully", Toast.LENGTH_LONG).show();
                Intent next = new Intent(getApplicationContext(), DeliversExecutiveLogin.class);
                next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The login screen is reached with CLEAR_TOP and an EXIT flag, and this activity
                // finishes so back does not return to it.
                next.putExtra("EXIT", true);
                startActivity(next);
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

}
