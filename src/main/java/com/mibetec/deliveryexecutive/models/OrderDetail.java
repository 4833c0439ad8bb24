package com.mibetec.deliveryexecutive.models;

import java.util.List;

/**
 * One order's details from the server: its products, its recipient and the statuses it may take.
 */
public class OrderDetail {
	
	private List<Product> products;
	private Recipient recepient;
	private List<String> statusList;

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public Recipient getRecepient() {
		return recepient;
	}

	public void setRecepient(Recipient recepient) {
		this.recepient = recepient;
	}

	public List<String> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<String> statusList) {
		this.statusList = statusList;
	}
	
}
