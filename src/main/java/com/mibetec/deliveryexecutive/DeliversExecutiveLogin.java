/*
 * Runs the sign-in screen for a delivery executive. On creation it asks for any missing runtime
 * permissions, builds a progress dialog and wires the login button. A press is checked by
 * doValidation; if that passes, loginAction posts the credentials from a worker thread. The reply
 * comes back through the main-thread handler, which either shows an error or saves the credentials
 * and the login object to preferences and opens ScheduleOrdersActivity.
 */
package com.mibetec.deliveryexecutive;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mibetec.deliveryexecutive.models.Utilities;
import com.mibetec.deliveryexecutive.models.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivery Executive Authenticates here
 */
public class DeliversExecutiveLogin extends Activity {

	private EditText email, password;
	private ProgressDialog dialog;
	JSONObject responce;
	private SharedPreferences userid;
	private String curVersion;
	SharedPreferences emails;
	SharedPreferences passwords;
	SharedPreferences name;

	SharedPreferences id;
	SharedPreferences image;
	SharedPreferences phone;

	String latestVersion;
	/**
	 * Request code that tags the single combined permission request made in onCreate.
	 */
	int PERMISSION_ALL = 10;


	@SuppressWarnings("deprecation")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deliveryexecutive_login);
		
		// All nine permissions go into one request whenever any one of them is missing; the screen
		// keeps loading without waiting for the user's answer.
		String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE,Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS };

		if (!hasPermissions(this, PERMISSIONS)) {
			ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
		}


		this.getActionBar().setTitle("Acme-Delivery App");
		email = (EditText) findViewById(R.id.emailloginText);
		password = (EditText) findViewById(R.id.passwordloginText);
		
		// The dialog is cancelable, so back can hide it mid-request; the worker thread still
		// finishes and its posted result is still handled.
		dialog = new ProgressDialog(this);
        dialog.setMessage("Authenticating...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		
		
		
		
		Button login = (Button)findViewById(R.id.login_btn);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs first, so an empty or out-of-range field never sends a network
				// request.
				if(doValidation())
					loginAction();
			}
		});


			}


	/**
	 * Reports whether every listed permission is granted, stopping at the first one that is not.
	 */
	private boolean hasPermissions(Context context, String[] permissions) {
		// Below Android M permissions are granted at install time, so the loop is skipped and true
		// is returned; a null context or array also yields true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

					return false;
				}
			}
		}
		return true;
	}



	/**
	 * Created while the activity is built on the main thread, so it is bound to the main looper
	 * and runnables posted from worker threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Authentication
	 */
	protected void loginAction()
	{
			dialog.show();
			 JSONObject json = new JSONObject();
			 
			try {
				json.put("executiveloginid", email.getText().toString());
				json.put("executivepassword", password.getText().toString());
				// The request runs off the main thread because Android does not allow network
				// calls on it; only the posted runnable touches views.
				new Thread(){
					public void run(){
				final String response= WebServices.postRequest(WebServices.EXECUTIVE_LOGIN_URL,json, DeliversExecutiveLogin.this );
                        handler.post( new Runnable() {
							
							@Override
							public void run() {
								dialog.dismiss();
								JSONObject data; 
								try {

									// A null response is treated as a connectivity failure; the
									// keyboard is hidden so the toast is not covered.
									if(response == null)
									{
										
										Toast.makeText(getApplicationContext(), "Please check your Internet Connection",Toast.LENGTH_LONG).show();

										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(password.getWindowToken(), 0);	
									}
									else
									{
										data = new JSONObject(response);
										// Failure comes back as the plain string "login failed".
										// optString yields "" for a missing key, so that case
										// falls into the success branch.
										if(data.optString("loginresult").equals("login failed"))
										{
											Toast.makeText(getApplicationContext(), "login failed", Toast.LENGTH_LONG).show();
										}
										else
										{
											// Password and Userid are saved before getJSONObject
											// runs. If loginresult is not an object, that call
											// throws after both are stored, Login is not saved, no
											// navigation happens, and the catch below prints the
											// error.
											Utilities.savePref(getApplicationContext(), "Password",password.getText().toString());
											Utilities.savePref(getApplicationContext(), "Userid",email.getText().toString());	
											Utilities.savePref(getApplicationContext(), "Login", data.getJSONObject("loginresult").toString());
											Intent next = new Intent(DeliversExecutiveLogin.this,ScheduleOrdersActivity.class);
											// CLEAR_TOP removes any copy of the schedule screen
											// already above this one in the back stack before it
											// is shown.
											next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											DeliversExecutiveLogin.this.startActivity(next);
										}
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
	 	
	
	/**
	 * Email and Password Validation
	 * @return true if both fields are valid
	 */
	private boolean doValidation()
	{
		// Checks run in order and the first failure marks its field and stops, so only one error
		// shows at a time.
		if(email.getText().length() == 0)
		{
			email.setError("Please enter email");
			return false;
		}
		
		if(password.getText().length() == 0)
		{
			password.setError("Please enter password");
			return false;
		}
		
		// Bounds are inclusive: "ab" (2) is rejected, "abc" (3) and a 16-character password pass,
		// and 17 characters are rejected.
		if(password.getText().length() < 3 || password.getText().length()>16)
		{
			password.setError("Password should be between 3 - 16 characters");
			return false;
		}
		
		return true;
	}
	
}
