package com.mibetec.deliveryexecutive.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of an order, parsed from a server JSON object.
 */
public class Product {
	
	private String product_name;
	private String product_image;
	private String product_quantity;
	
	public Product(JSONObject productObject){
		
		// Fields are filled in order, as in Recipient: a missing key ends parsing.
		try {
			this.product_name = productObject.getString("product name");
			this.product_image = productObject.getString("product image");
			this.product_quantity = productObject.getString("product quantity");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_image() {
		return product_image;
	}

	public String getProduct_quantity() {
		return product_quantity;
	}
	
}
