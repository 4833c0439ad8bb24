/*
 * Shows the order currently held by the WebServices singleton. onCreate fills the header fields
 * straight from that cached order, then a worker thread fetches the full order detail and a
 * Handler posts the result back to the UI thread. updateOrderDetailsView builds the product table
 * and passes the recipient to updateRecipient, which fills the contact, sender and shipping views
 * and shows a zipper-code button only when a code is present; updateStatusSpinner then loads the
 * status choices. The update button opens the signature/photo upload screen, and the options menu
 * either goes back or clears the stored user id and returns to login.
 */
package com.mibetec.deliveryexecutive;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.mibetec.deliveryexecutive.models.OrderDetail;
import com.mibetec.deliveryexecutive.models.Product;
import com.mibetec.deliveryexecutive.models.Recipient;
import com.mibetec.deliveryexecutive.models.Utilities;
import com.mibetec.deliveryexecutive.models.WebServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllocatedOrderActivity extends Activity {
	
	/**
	 * Created on the UI thread with the activity, so runnables posted from worker threads run
	 * where views may be touched.
	 */
	private Handler handler = new Handler();
	
	Spinner Status_Spinner;
	
	
	/**
	 * Text of the last status picked in the spinner; set only by the listener installed in
	 * updateStatusSpinner.
	 */
	String selected;
	
	
	/**
	 * Assigned on a worker thread in updateOderDetailsTable and read only in the runnable posted
	 * after that assignment; null when the request failed.
	 */
	private OrderDetail orderDetail;
	
	
	/**
	 * Shared by every load on this screen; not cancelable, so it stays up until a posted runnable
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	
	TextView orderId_TextView;
	
	TextView allocate_orderId_TextView;
	
	TextView allocate_deliveryDate_TextView;
	
	TextView allocate_exepDeliveryTime_TextView;
	
	TextView reciepentPhnno_TextView;
	
	TextView receipientDetails_TextView;
	
	TextView ShippingInstruction_TextView;
	
	/**
	 * Zipper code of the last recipient shown, also used as the text of zipperCode_Button.
	 */
	String ZipperData;
	
	Button zipperCode_Button;
	
	TextView statusMessage_TextView;
	
	TextView statusMsg_TextView;
	
	TextView senderDetails_TextView;
	
	TableRow zipperCode_TableRow;
	
	
	TableLayout allocate_orderProduct_TableLayout;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allocated_order_details);
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("ParcelHub-Delivery App");
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		dialog=new ProgressDialog(AllocatedOrderActivity.this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		
		Status_Spinner = (Spinner)findViewById(R.id.spinner);
		orderId_TextView = (TextView)findViewById(R.id.orderId_txtvew);
		ShippingInstruction_TextView = (TextView)findViewById(R.id.ShippingInstructionText);
		allocate_orderId_TextView = (TextView)findViewById(R.id.allocate_orderId_txtvew);
   		allocate_deliveryDate_TextView = (TextView)findViewById(R.id.allocate_deliveryDate_txtvew);
   		allocate_exepDeliveryTime_TextView = (TextView)findViewById(R.id.allocate_exepDeliveryTime_txtvew);
   		allocate_orderProduct_TableLayout = (TableLayout)findViewById(R.id.allocateOrder_Products_Tbllyt);
		statusMsg_TextView = (TextView)findViewById(R.id.StatusMessageText);
		zipperCode_TableRow= (TableRow)findViewById(R.id.zipperCode_tblRow);
		// Hidden until updateRecipient finds a real zipper code.
		zipperCode_TableRow.setVisibility(View.GONE);
		reciepentPhnno_TextView =(TextView)findViewById(R.id.reciepentPhnno_txtvew);
		reciepentPhnno_TextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 	String phno=reciepentPhnno_TextView.getText().toString();
			   	// The shown number is dialled with a fixed country prefix, e.g. 9876543210 becomes
			   	// tel:+91-9876543210; ACTION_CALL places the call directly instead of opening the
			   	// dialer.
			   	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "+91-"+ phno));
			   	startActivity(intent);
			}
		});
		
		Button button = (Button)findViewById(R.id.update_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), UploadSignaturePhotoActivity.class);
	            // FLAG_ACTIVITY_CLEAR_TOP reuses an upload screen already in the task and removes
	            // the activities above it.
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
				
			}
		});
		
		// These fields come from the order already cached in the singleton, so they appear before
		// any network reply.
		orderId_TextView.setText(WebServices.getInstance().getOrder().getOrderid());
		// Found from the same id as statusMsg_TextView, so both fields refer to one view.
		statusMessage_TextView = (TextView)findViewById(R.id.StatusMessageText);
		statusMessage_TextView.setText(WebServices.getInstance().getOrder().getOrderStatus());
		
		senderDetails_TextView = (TextView)findViewById(R.id.senderDetailsText);
		receipientDetails_TextView = (TextView)findViewById(R.id.receipientDetailsText);
		
		allocate_orderId_TextView.setText(WebServices.getInstance().getOrder().getOrderid());
		allocate_deliveryDate_TextView.setText(WebServices.getInstance().getOrder().getDeliverydate());
		allocate_exepDeliveryTime_TextView.setText(WebServices.getInstance().getOrder().getExpectedtime());
		
		// The worker thread only posts back to the UI thread, which dismisses this dialog and
		// calls updateOderDetailsTable, where the dialog is shown again for the real request.
		dialog.show();
		new Thread(){
			public void run(){
					handler.post(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								updateOderDetailsTable();
							}
						});
			}
		}.start();
		
	}
	
	
	/**
	 * Sends the cached order id under the key "executiveorderid", fetches the detail on a worker
	 * thread, then on the UI thread dismisses the dialog and refreshes the product table and
	 * status spinner.
	 */
	protected void updateOderDetailsTable() {
		dialog.show();
		
		JSONObject json = new JSONObject();
		
		 try {
				json.put("executiveorderid", WebServices.getInstance().getOrder().getOrderid() );
			
	        	new Thread(){
	    	    	public void run(){
	    		    	// Blocking network call kept off the UI thread; the field is assigned
	    		    	// before the post, so the posted runnable sees the result.
	    		    	orderDetail = WebServices.getOrderDetail(json, AllocatedOrderActivity.this);
	    		    	handler.post(new Runnable() {
	    					@Override
	    					public void run() {
	    						// Checked because the dialog may already have been dismissed by
	    						// another posted runnable.
	    						if(dialog.isShowing()){
	    							dialog.dismiss();
	    						}
	    						
		    					// Both calls cope with a null orderDetail: the first clears the
		    					// table and shows a connection toast, the second leaves the
		    					// spinner unchanged.
		    					updateOrderDetailsView();
		    					updateStatusSpinner();
	    					}
	    				});
	    		    }
	    		}.start();
	 		} catch (JSONException e) {
	 			e.printStackTrace();
	 		}
		
		// get the information and load into orderDetail and finally use update the 
		// received elements into the views 
		
	}
	
	/**
	 * Posts the order id to the order details service and builds a Recipient from the element at
	 * index 1 of the "orderdetailsforexecutiveresult" array. A null reply, a missing key or a
	 * parse error leaves info null, so only the dialog is dismissed.
	 */
	protected void updateLabelText(){
		dialog.show();
		JSONObject json = new JSONObject();
		
		try {
			json.put("executiveorderid", WebServices.getInstance().getOrder().getOrderid() );
			
			new Thread()
			{	
				// Written on the worker thread and read in the posted runnable.
				private Recipient info;

				public void run()
				{
					String orderDetailsForExecutiveServiceResult = 
								WebServices.postRequest(WebServices.ORDER_DETAILS_SERVICE_URL, json, AllocatedOrderActivity.this);
					
					if(orderDetailsForExecutiveServiceResult != null)
					{
						try {
							JSONObject response = new JSONObject(orderDetailsForExecutiveServiceResult);
							if(response.has("orderdetailsforexecutiveresult"))
							{
								JSONArray detailsArray = response.getJSONArray("orderdetailsforexecutiveresult");
								// Index 1 is the second element; an array with fewer than two
								// entries throws a JSONException, which is caught below.
								info = new Recipient(detailsArray.getJSONObject(1));
							}
						} 
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
					}
					
					// Posted whether or not parsing succeeded, so the dialog is dismissed once the
					// request returns.
					handler.post(new Runnable(){
						public void run(){
							dialog.dismiss();
							if(info != null){
								updateRecipient(info);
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
	 * Inflates one product row and fills in name, image and quantity, each text with a leading
	 * space; Picasso loads the image into the ImageView asynchronously.
	 */
	private View getOrderListProductsTableRow(final Product products) {
		View view = getLayoutInflater().inflate(R.layout.product_datatils_item_row, null);
		
		TextView productName_txtvew = (TextView)view.findViewById(R.id.productName_txtvew);
		productName_txtvew.setText(" "+products.getProduct_name());
		
		ImageView productImage_txtvew = (ImageView)view.findViewById(R.id.productImage_txtvew );
		Picasso.with(this).load(products.getProduct_image()).into(productImage_txtvew);
		
		TextView productQuantity_txtvew = (TextView)view.findViewById(R.id.productQuantity_txtvew);
		productQuantity_txtvew.setText(" "+products.getProduct_quantity());
		
		return view;
	}

	protected void updateOrderDetailsView() {
		
		// Cleared first so repeated loads don't stack rows; on a failed load the table stays
		// empty.
		allocate_orderProduct_TableLayout.removeAllViews();
		if(orderDetail == null) {
			Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
			return;
		}
		
		// The header row is added before any product rows.
		View view = getLayoutInflater().inflate(R.layout.product_datatils_title_row, null);
		allocate_orderProduct_TableLayout.addView(view );
		if(orderDetail.getProducts() != null && orderDetail.getProducts().size() >0)
		{
			for(Product products : orderDetail.getProducts()) {
				allocate_orderProduct_TableLayout.addView(getOrderListProductsTableRow(products));
			}
			
			// The recipient is shown only when at least one product came back; an empty product
			// list gets the same toast as a failed request.
			updateRecipient(orderDetail.getRecepient());
		} else {
			/* if product is not available or orderDetail is not properly loaded */
			Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
		}
	}



	/**
	 * Copies recipient, phone, sender and shipping text into their views and keeps the zipper code
	 * in ZipperData. Any code other than "Not Found" shows the row, and the button opens a web
	 * lookup with the button text appended to a fixed base address, e.g. code AB12 adds AB12 to
	 * the end.
	 */
	protected void updateRecipient(Recipient info) {
		receipientDetails_TextView.setText(info.getRecipientInfo());
		reciepentPhnno_TextView.setText(info.getRecipient_phoneno());
		
		senderDetails_TextView.setText(info.getCustomer_name());
		
		ZipperData = info.getZippercode();
		ShippingInstruction_TextView.setText(info.getShipping_instructions());
		
		// Matched case-insensitively, so "not found" also hides the row.
		if(info.getZippercode().equalsIgnoreCase("Not Found")){
			zipperCode_TableRow.setVisibility(View.GONE);
		}else{
			zipperCode_TableRow.setVisibility(View.VISIBLE);
			zipperCode_Button = (Button)findViewById(R.id.zipperCode_btn);
			zipperCode_Button.setText(ZipperData);
			// Set again on each call, replacing any earlier listener on the same button.
			zipperCode_Button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				 	String url = "http://zip.pr/IN/";
					url = url.concat(zipperCode_Button.getText().toString());
				 	Intent i = new Intent(Intent.ACTION_VIEW);
				 	i.setData(Uri.parse(url));
				 	startActivity(i);
				}
			});

		}
		
	}

	/**
	 * Fills the spinner from the status list of the loaded detail and records each selection in
	 * selected; does nothing when no detail was loaded.
	 */
	protected void updateStatusSpinner() {
		if(orderDetail == null)
			return;
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
	    		android.R.layout.simple_spinner_item, orderDetail.getStatusList());
    	
				
    	// Drop down layout style - list view with radio button
    	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	Status_Spinner.setAdapter(dataAdapter);
    	
		Status_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {			
				
				// Only stores the text; nothing here sends it anywhere.
				selected = parent.getItemAtPosition(position).toString();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
    	}

	/**
	 * Position 0 counts as no choice: it sets an error on the status label, shows a toast and
	 * returns false. Any other position returns true.
	 */
	protected boolean updateConditions() {
		int Allocate_status = Status_Spinner.getSelectedItemPosition();
		
		if(Allocate_status == 0)
		{
			statusMsg_TextView.setError("Please select one status");
			Toast.makeText(getApplicationContext(), "Please select one status", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.logout_menu, menu);
        return true;
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
       menu.findItem(R.id.main_logout);

        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home closes this screen; logout clears the session and opens login.
		switch (item.getItemId()) {
		
		case android.R.id.home:
			finish();
			return true;

		case R.id.main_logout:
			// Saving null under "Userid" removes the logged-in user; CLEAR_TOP drops activities
			// above an existing login screen, and the EXIT extra is passed along for that screen
			// to read.
			Utilities.savePref(getApplicationContext(),"Userid", null);
		    Toast.makeText(getApplicationContext(),"Logout successfully",Toast.LENGTH_LONG).show();
		    
		    Intent intent = new Intent(getApplicationContext(),DeliversExecutiveLogin.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
            finish();
		    
            return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
