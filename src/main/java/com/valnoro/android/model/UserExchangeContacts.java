/*
 * Serializable set of exchange contacts: a list of contact details plus a total count.
 */
package com.valnoro.android.model;

import java.io.Serializable;
import java.util.List;

public class UserExchangeContacts extends BaseModel implements Serializable {

	private static final long serialVersionUID = 6808085570800210091L;

	int totalContacts;
	List<ExchangeContactDetail> items;
	
	public UserExchangeContacts() {
		super();
	}

	/**
	 * totalContacts comes from the list size, so a list of 5 gives 5, and passing null throws
	 * NullPointerException.
	 */
	public UserExchangeContacts(List<ExchangeContactDetail> contactsList) {
		this.items = contactsList;
		this.totalContacts = contactsList.size();
	}
	
	public int getTotalContacts() {
		return totalContacts;
	}
	public void setTotalContacts(int totalContacts) {
		this.totalContacts = totalContacts;
	}
	public List<ExchangeContactDetail> getItems() {
		return items;
	}
	/**
	 * This does not update totalContacts, so the count can drift from the list unless
	 * setTotalContacts is also called.
	 */
	public void setItems(List<ExchangeContactDetail> items) {
		this.items = items;
	}

}
