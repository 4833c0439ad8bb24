/*
 * Holds a recipient's name, address, city, state, zip, phone, photo, shipping instructions,
 * customer name and order id as strings, read from a JSON object. getRecipientInfo joins the name,
 * address and city into a three-line block of text.
 */
package com.mibetec.deliveryexecutive.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Recipient {
	
	
	private String zippercode;
	private String recipient_zipno;
	private String recipient_name;
	private String order_id;
	private String photo;
	private String recipient_phoneno;
	private String recipient_city;
	private String recipient_address;
	private String customer_name;
	private String shipping_instructions;
	private String recipient_state;
	
	
	/**
	 * The JSON keys are lowercase words separated by spaces, such as "recipient name", except
	 * "zippercode" and "photo". Keys are read in the order written. A missing key throws at
	 * getString, the exception is printed, and every field from that key on stays null, so a
	 * missing "recipient zipno" leaves every field except zippercode null.
	 */
	public Recipient(JSONObject recipientObject){
		
		try {
			this.zippercode = recipientObject.getString("zippercode");
			this.recipient_zipno = recipientObject.getString("recipient zipno");
			this.recipient_name = recipientObject.getString("recipient name");
			this.order_id=recipientObject.getString("order id");
			this.recipient_phoneno=recipientObject.getString("recipient phoneno");
			this.recipient_city=recipientObject.getString("recipient city");
			this.recipient_address=recipientObject.getString("recipient address");
			this.customer_name=recipientObject.getString("customer name");
			this.shipping_instructions=recipientObject.getString("shipping instructions");
			this.recipient_state=recipientObject.getString("recipient state");
		    this.photo=recipientObject.getString("photo");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getRecipient_zipno() {
		return recipient_zipno;
	}

	public void setRecipient_zipno(String recipient_zipno) {
		this.recipient_zipno = recipient_zipno;
	}

	public String getRecipient_name() {
		return recipient_name;
	}

	public void setRecipient_name(String recipient_name) {
		this.recipient_name = recipient_name;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getRecipient_phoneno() {
		return recipient_phoneno;
	}

	public void setRecipient_phoneno(String recipient_phoneno) {
		this.recipient_phoneno = recipient_phoneno;
	}

	public String getRecipient_city() {
		return recipient_city;
	}

	public void setRecipient_city(String recipient_city) {
		this.recipient_city = recipient_city;
	}

	public String getRecipient_address() {
		return recipient_address;
	}

	public void setRecipient_address(String recipient_address) {
		this.recipient_address = recipient_address;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getShipping_instructions() {
		return shipping_instructions;
	}

	public void setShipping_instructions(String shipping_instructions) {
		this.shipping_instructions = shipping_instructions;
	}

	public String getRecipient_state() {
		return recipient_state;
	}

	public void setRecipient_state(String recipient_state) {
		this.recipient_state = recipient_state;
	}

	public String getZippercode() {
		return zippercode;
	}

	public void setZippercode(String zippercode) {
		this.zippercode = zippercode;
	}
	
	/**
	 * Example: name "A", address "B" and city "C" give "A\nB\nC". A null field appears as the text
	 * "null" because of string concatenation.
	 */
	public String getRecipientInfo(){
		return recipient_name + "\n" + recipient_address + "\n" +recipient_city;
	}

	
}
