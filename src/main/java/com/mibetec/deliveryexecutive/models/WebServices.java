/*
 * Builds every service URL from one server address and keeps a single shared instance that carries
 * the current order, recipient and three bitmap lists between callers. Static helpers check
 * connectivity and post JSON bodies. getOrdersList and getOrderDetail call postRequest and turn
 * the reply into model objects, returning null when any exception escapes the call or the parsing.
 * postRequest skips sending and returns null when isNetworkAvailable reports no usable network,
 * and that null reply then goes straight into new JSONObject inside those try blocks.
 * postResourcesWithImages sends bitmaps as JPEG parts of one multipart POST and parses the reply
 * as JSON.
 */
package com.mibetec.deliveryexecutive.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebServices {

	/**
	 * The server address comes from the deliveryexecutive.server system property, with a fixed
	 * default. The URL constants below are concatenated once when the class loads, so setting the
	 * property later does not change them.
	 */
	private static final String DOMAIN_NAME = System.getProperty("deliveryexecutive.server", "http://api.delivery.example");

	public static final String EXECUTIVE_LOGIN_URL = DOMAIN_NAME
			+ "/ExecutiveLoginCheckService";
	
	public static final String ORDER_LIST_SERVICE_URL = DOMAIN_NAME
			+ "/ExecutiveOrdersListService";
	
	public static final String ORDER_DETAILS_SERVICE_URL = DOMAIN_NAME
			+ "/OrderDetailsForExecutiveService";
	
	public static final String UPDATE_ORDER_STATUS_URL = DOMAIN_NAME
			+ "/UpdateOrderStatusService";
	
	public static final String UPLAOD_CUSTOMER_IMAGE_URL = DOMAIN_NAME
			+ "/UploadCustomerImageService";
	
	public static final String UPLAOD_PRODUCT_IMAGE_URL = DOMAIN_NAME
			+ "/UploadProductImageService";
	
	
	public static final String PHOTO_UPLAOD_STATUS_URL = DOMAIN_NAME
			+ "/Us2gAppPhotoUploadStatusService";
	
	public static final String UPLOAD_RECEIPIENT_DETAILS_URL = DOMAIN_NAME
			+ "/UploadRecipientDetailsService";
	
	/**
	 * Created on the first getInstance call and returned on every later call, so the order,
	 * recipient and image lists set by one caller are seen by the rest.
	 */
	private static WebServices services;
	
	/**
	 * The lists start empty, and the setters only store non-null lists, so these getters never
	 * return null.
	 */
	private ArrayList<Bitmap> capturedImages = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> signedImages = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> productsImages = new ArrayList<Bitmap>();
	
	private Order order;
	private Recipient recipient;

	private final static String TAG = "WebServices";
	
	/**
	 * getConnectivityStatus maps the platform's network types to these codes.
	 */
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;

	public static WebServices getInstance() {
		if (services == null)
			services = new WebServices();
		return services;
	}
	
	public Order getOrder() {
		return order;
	}
	
	public void setOrder(Order order) {
		this.order = order;
	}
	
	public Recipient getRecipient() {
		return recipient;
	}
	
	public void setRecipient(Recipient recipient) {
		this.recipient = recipient;
	}
	
	public ArrayList<Bitmap> getCapturedImages() {
		return capturedImages;
	}
	
	/**
	 * A null argument empties the current list instead of storing null. A non-null list is kept by
	 * reference, so later changes the caller makes to it show up here.
	 */
	public void setCapturedImages(ArrayList<Bitmap> capturedImages) {
		if(capturedImages != null)
			this.capturedImages = capturedImages;
		else
			this.capturedImages.clear();
	}
	
	public ArrayList<Bitmap> getSignedImages() {
		return signedImages;
	}
	
	public void setSignedImages(ArrayList<Bitmap> signedImages) {
		if(signedImages != null)
			this.signedImages = signedImages;
		else
			this.signedImages.clear();
	}
	
	public ArrayList<Bitmap> getProductsImages() {
		return productsImages;
	}
	
	public void setProductsImages(ArrayList<Bitmap> productsImages) {
		if(productsImages != null)
			this.productsImages = productsImages;
		else
			this.productsImages.clear();
	}

	/**
	 * Returns false when there is no active network or when it is a failover network. Otherwise it
	 * returns true only when the network is both available and connected.
	 */
	public static boolean isNetworkAvailable(Context context) throws Exception {
		final ConnectivityManager CONNECTIVITY_MANAGER = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// First check whether the active network is a failover
		if ((CONNECTIVITY_MANAGER.getActiveNetworkInfo() != null)
				&& (CONNECTIVITY_MANAGER.getActiveNetworkInfo().isFailover()))
			return false;

		// Then check for the ActiveNetworkInfo
		return (CONNECTIVITY_MANAGER.getActiveNetworkInfo() != null)
				&& (CONNECTIVITY_MANAGER.getActiveNetworkInfo().isAvailable() && CONNECTIVITY_MANAGER
						.getActiveNetworkInfo().isConnected());
	}

	/**
	 * An active network that is neither Wi-Fi nor mobile also yields TYPE_NOT_CONNECTED, the same
	 * code as having no network.
	 */
	public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        } 
        return TYPE_NOT_CONNECTED;
    }
	
	/**
	 * Returns the raw response body, or null when there is no usable network, when encoding fails,
	 * or when sending or reading throws. The HTTP status code is never checked, so an error page
	 * body comes back like any other reply.
	 */
	public static String postRequest(final String URL, JSONObject jObject,
			Context context) {
		HttpClient mHTTPClient = new DefaultHttpClient();

		HttpPost mHTTPPost = new HttpPost(URL);
		String strHttpResult = null;		
		String strJSon = jObject.toString();
		Log.i(TAG, "===> postRequest(" + URL + ")");
		// Starts as false, so an exception from the connectivity check is treated as having no
		// network.
		boolean isAvailable = false;
		try {
			isAvailable = isNetworkAvailable(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isAvailable) {
			try {
				mHTTPPost.setEntity(new StringEntity(strJSon, "application/json", "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return strHttpResult;
			}
			mHTTPPost.setHeader("Accept", "application/json");
			mHTTPPost.setHeader("Content-type", "application/json");
			HttpResponse mHTTPResponse = null;
			try {
				mHTTPResponse = mHTTPClient.execute(mHTTPPost);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				return null;
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
			try {
				// Reads the whole body into a string whatever the status code is.
				strHttpResult = EntityUtils.toString(mHTTPResponse.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			Log.i(TAG, "<=== postRequest response: " + URL + ", " + strHttpResult);
		}
		return strHttpResult;
	}
	
	/**
	 * An empty list means the reply had no executiveorderslist key. A null return means the call
	 * or the parsing failed. Because the loop runs inside the try, one entry that cannot become an
	 * Order throws away the whole list.
	 */
	public static List<Order> getOrdersList(JSONObject ordersListRequest, Context context){
		List<Order> ordersList = new ArrayList<Order>();
		try{
			String stringResponse = postRequest(ORDER_LIST_SERVICE_URL, ordersListRequest, context);
			JSONObject jsonResponse = new JSONObject(stringResponse);
			JSONArray jArray;
			if(jsonResponse.has("executiveorderslist")){
				jArray = jsonResponse.getJSONArray("executiveorderslist");
			}else{
				return ordersList;
			}
			
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				Order order = new Order(jObject);
				ordersList.add(order);
			}
		}catch(Exception ex){
			return null;
		}
		return ordersList;
	}
	
	/**
	 * The result array must have exactly three elements: index 0 holds the products array, index 1
	 * the recipient object, and index 2 an object whose "order status" key holds the status
	 * strings.
	 */
	public static OrderDetail getOrderDetail(JSONObject orderDetailRequest, Context context){
		List<Product> productsList = new ArrayList<Product>();
		List<String> statusList = new ArrayList<String>();
		OrderDetail orderDetail = new OrderDetail();
		// The lists are attached before they are filled, so the adds below appear in the returned
		// object without setting them again.
		orderDetail.setProducts(productsList);
		orderDetail.setStatusList(statusList);
		try{
			String stringResponse = postRequest(ORDER_DETAILS_SERVICE_URL, orderDetailRequest, context);			
			JSONObject jsonResponse = new JSONObject(stringResponse);
			JSONArray jArray;
			
			if(jsonResponse.has("orderdetailsforexecutiveresult")){
				jArray = jsonResponse.getJSONArray("orderdetailsforexecutiveresult");
			}else{
				return orderDetail;
			}
			
			// For any other length, for example 2, the detail comes back with empty lists and no
			// recipient set.
			if(jArray.length() == 3){
				JSONArray productsArray = jArray.getJSONArray(0);
				for (int i = 0; i < productsArray.length(); i++) {
					JSONObject jObject = productsArray.getJSONObject(i);
					Product product = new Product(jObject);
					productsList.add(product);
				}
				
				JSONObject object = jArray.getJSONObject(1);
				Recipient recipient = new Recipient(object);
				orderDetail.setRecepient(recipient);
				
				// optJSONArray gives null when the key is missing, so statusArray.length() then
				// throws, and the catch returns null for the whole detail.
				JSONArray statusArray = jArray.getJSONObject(2).optJSONArray("order status");
				for (int i = 0; i < statusArray.length(); i++) {
					statusList.add(statusArray.optString(i));
				}
				
			}
		}catch(Exception ex){
			return null;
		}
		return orderDetail;
	}
	
	/**
	 * Uses no instance state. Null bitmaps are skipped. Every part shares the field name key and
	 * the file name key + ".jpg". Returns null when images is null, when the call fails, or when
	 * the body is not a JSON object, because the catch swallows every exception.
	 */
	public JSONObject postResourcesWithImages(String url,
			String key, List<Bitmap> images) {
		HttpParams httpParameters = new BasicHttpParams();
		// 400 * 1000 ms is 400 seconds, allowed both for connecting and for waiting on socket
		// reads.
		HttpConnectionParams
				.setConnectionTimeout(httpParameters, 400 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 400 * 1000);
		JSONObject responseJsonObj = null;
		try {
			HttpPost httppost = new HttpPost(url);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			MultipartEntity multiPartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			for (int i = 0; i < images.size(); i++) {
				Bitmap bitmap = images.get(i);
				if (bitmap != null) {

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Quality 100 is the highest JPEG quality, so each part is as large as this
					// format allows for that bitmap.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] data = bos.toByteArray();
					ByteArrayBody bab = new ByteArrayBody(data, key + ".jpg");
					multiPartEntity.addPart(key, bab);
				}
			}
			httppost.setEntity(multiPartEntity);
			// Making server call
			HttpResponse response = httpclient.execute(httppost);
			System.out.println("********** RESPONSE **********");
			System.out.println(response);
			// Only a non-null response is parsed. Otherwise responseJsonObj stays null and is
			// returned as is.
			if (response != null) {
				System.out.println("response not null");
				HttpEntity r_entity = response.getEntity();
				String responseString = EntityUtils.toString(r_entity);
				System.out.println(responseString);
				responseJsonObj = new JSONObject(responseString);
				System.out.println("status :: " + responseJsonObj.toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return responseJsonObj;
	}

}
