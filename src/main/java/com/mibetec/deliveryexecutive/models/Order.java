/*
 * Holds one order's expected time, delivery date, id, status and type as strings. It is filled
 * from a JSON object whose keys match the field names, except that orderStatus is read from
 * "status".
 */
package com.mibetec.deliveryexecutive.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	
 String expectedtime;
 String deliverydate;
 String orderid;
 String orderStatus;
String ordertype;
	
	public Order(){}
	
	/**
	 * Fields are read in the order written. If a key is missing, getString throws, the exception
	 * is printed, fields already read keep their values, and the rest stay null.
	 */
	public Order(JSONObject orderObject){
		
		try {
			this.expectedtime = orderObject.getString("expectedtime");
			this.deliverydate = orderObject.getString("deliverydate");
			this.orderid = orderObject.getString("orderid");
			this.orderStatus = orderObject.getString("status");
		    this.ordertype=orderObject.getString("ordertype");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getExpectedtime() {
		return expectedtime;
	}

	public void setExpectedtime(String expectedtime) {
		this.expectedtime = expectedtime;
	}

	public String getDeliverydate() {
		return deliverydate;
	}

	public void setDeliverydate(String deliverydate) {
		this.deliverydate = deliverydate;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}


	
	
}
