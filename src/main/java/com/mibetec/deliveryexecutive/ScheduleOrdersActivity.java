/*
 * Shows the delivery executive's scheduled orders as a table and lets them refresh it, open an
 * order, or log out. On creation it reads the saved "Login" preference as JSON, shows the
 * executive name, and sends the name and dealer id from a worker thread. The result goes back
 * through the handler to the UI thread, which dismisses the shared progress dialog and either
 * shows a toast or rebuilds the table. The refresh button repeats the fetch through
 * proceedOrderListCall. Tapping a row passes that order through the WebServices singleton and
 * opens AllocatedOrderActivity.
 */
package com.mibetec.deliveryexecutive;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetec.deliveryexecutive.models.Order;
import com.mibetec.deliveryexecutive.models.Utilities;
import com.mibetec.deliveryexecutive.models.WebServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleOrdersActivity extends Activity {

	/**
	 * Each fetch replaces this list rather than changing it; the worker thread writes it and the
	 * Runnable it posts reads it, so it is never filled in place.
	 */
	private List<Order> ordersList = new ArrayList<Order>();
	/**
	 * Built while the activity is constructed, so it is bound to the UI thread; Runnables posted
	 * from worker threads run where views may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Shared by the first load and every refresh: it is shown before each fetch starts and
	 * dismissed in the Runnable that fetch posts.
	 */
	private ProgressDialog dialog;
	TextView excutiveName_TextView;

	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.scheduled_details);
		
		ActionBar bar = getActionBar();
		bar.setTitle("QuickCart-Delivery App");
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		
		// Being cancelable only hides the dialog; the worker thread keeps running, and its later
		// dismiss call is still made.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		
		excutiveName_TextView = (TextView) findViewById(R.id.excutiveName_txtvew);
		
		dialog.show();
		final JSONObject json = new JSONObject();
		try{
			// The preference must hold a JSON object with "executivename" and "dealerid". If
			// nothing was saved, the "" default makes the constructor throw JSONException, so
			// control jumps to the catch and no request is sent.
			JSONObject obj = new JSONObject(Utilities.loadPref(this.getApplicationContext(), "Login", ""));
			excutiveName_TextView.setText(obj.getString("executivename"));
			json.put("executivename",obj.getString("executivename"));
			json.put("dealerid",obj.getString("dealerid"));
			
			// Both requests run off the UI thread, and only the posted Runnable touches views or
			// the dialog.
			new Thread(){
				public void run(){
					
					String url = WebServices.ORDER_LIST_SERVICE_URL;
					
					// The table is filled from ordersList, and success is judged by res from the
					// separate postRequest as well as by ordersList, which is null when its request failed.
					ordersList = WebServices.getOrdersList(json, ScheduleOrdersActivity.this);
					final String res = WebServices.postRequest(url, json, ScheduleOrdersActivity.this);
					
					handler.post(new Runnable(){
						public void run(){
							dialog.dismiss();
							// On either failure the table is left as it was, so any rows already
							// shown stay on screen.
							if(res == null || ordersList == null){
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
							}else{
								updateOrderListTableView();
							}
							
	
						}
					});
	
	
				}
			}.start();

		}catch(JSONException je){
			
			je.printStackTrace();
		}
		// The refresh button is wired up here whether or not the first fetch could be started.
		ImageView refreshImageBtn = (ImageView)findViewById(R.id.refresh_btn);
		
		refreshImageBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				try {

					// Without a connection it shows a toast and sends no request.
					if(!WebServices.isNetworkAvailable(getApplicationContext())){

						Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
					}
					else{
						proceedOrderListCall();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				
			}
		});
		
	}
	
	
	
	
	
	/**
	 * Works like the first load in onCreate but makes only the getOrdersList request, so success
	 * depends on ordersList alone. It also sets the executive name again from the saved login.
	 */
	protected void proceedOrderListCall() {
		
		dialog.show();
		final JSONObject json = new JSONObject();
		try{
			JSONObject obj = new JSONObject(Utilities.loadPref(this.getApplicationContext(), "Login", ""));
			excutiveName_TextView.setText(obj.getString("executivename"));
			json.put("executivename",obj.getString("executivename"));
			json.put("dealerid",obj.getString("dealerid"));
			
			new Thread(){
				public void run(){
					
					ordersList = WebServices.getOrdersList(json, ScheduleOrdersActivity.this);

					handler.post(new Runnable(){
						public void run(){
							dialog.dismiss();
							if(ordersList == null){
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
							}else{
								updateOrderListTableView();
							}
	
						}
					});
	
	
				}
			}.start();

		}catch(JSONException je){
			
			je.printStackTrace();
		}
	}

	/**
	 * Inflates one row for an order and fills its five text fields from the order's getters. It
	 * then adds a click handler that hands this order to the next screen.
	 */
	private View getOrderListTableRow(final Order order){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.schedule_order_item_row, null);

		((TextView)view.findViewById(R.id.schedule_orderId_txtvew)).setText(order.getOrderid());
		((TextView)view.findViewById(R.id.schedule_deliveryDate_txtvew)).setText(order.getDeliverydate());
		((TextView)view.findViewById(R.id.schedule_exepDeliveryTime_txtvew)).setText(order.getExpectedtime());
		
		((TextView)view.findViewById(R.id.ordersStatus_txtvew)).setText(order.getOrderStatus());
		// Runs for every row built, so after the table is drawn the "status" preference holds the
		// status of the last order in the list. getOrderStatus() must not be null here, because
		// toString() is called on it.
		Utilities.savePref(getApplicationContext(), "status", order.getOrderStatus().toString());

		((TextView)view.findViewById(R.id.orderType_txtvew)).setText(order.getOrdertype());
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {

					if(!WebServices.isNetworkAvailable(getApplicationContext())){

						Toast.makeText(getApplicationContext(), "Please Check your Internet Connection", Toast.LENGTH_LONG).show();

					}else{
						// The order is handed over through the WebServices singleton, not through
						// the Intent. The three image lists there are cleared so they start empty
						// for this order.
						WebServices.getInstance().setOrder(order);
						WebServices.getInstance().getCapturedImages().clear();
						WebServices.getInstance().getProductsImages().clear();
						WebServices.getInstance().getSignedImages().clear();
						Intent intent=new Intent(getApplicationContext(),AllocatedOrderActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		return view;	
	}



	/**
	 * Rebuilds the whole table: it removes every row, adds the title row back, then adds one row
	 * per order in list order. A null or empty list leaves only the title row and shows a toast.
	 */
	protected void updateOrderListTableView(){

		TableLayout tbl = (TableLayout)this.findViewById(R.id.schedule_orderList_Tbllyt);
		tbl.removeAllViews();
		tbl.addView(this.getLayoutInflater().inflate(R.layout.schedule_order_title_row, null));
		if(ordersList != null && ordersList.size() > 0){

			for (Order order : ordersList) {
				tbl.addView(this.getOrderListTableRow(order));
			}
		}else {

			Toast.makeText(getApplicationContext(), "Orders Not Alloted", Toast.LENGTH_LONG).show();
		}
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

	/**
	 * Logout writes null for "Userid", which removes that key. It then starts the login screen
	 * with FLAG_ACTIVITY_CLEAR_TOP and an "EXIT" extra and finishes this screen. The up or home
	 * button only finishes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int resID = item.getItemId();

		switch(resID){

		case R.id.main_logout:
			Utilities.savePref(getApplicationContext(),"Userid",null); 
			Toast.makeText(getApplicationContext(), "Logout successfully", Toast.LENGTH_LONG).show();
			Intent intent=new Intent(getApplicationContext(),DeliversExecutiveLogin.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT", true);
			startActivity(intent);
			finish();
			return true;
		case android.R.id.home: finish();
		return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
