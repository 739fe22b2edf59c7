/*
 * Holds one cashier record as public fields, with one constructor that fills every field and one
 * that fills every field except Id.
 */
package com.norriria.mobilecommerce.data;

public class CashiersData {
	public int Id = 0;
	public String UID = "";
	public String Name = "";
	public String Surname = "";
	public String Password = "";

	public CashiersData(int Id, String UID, String Name, String Surname,
			String Password) {
		super();
		this.Id = Id;
		this.UID = UID;
		this.Name = Name;
		this.Surname = Surname;
		this.Password = Password;
	}

	/**
	 * Id is not set here and keeps its default of 0.
	 */
	public CashiersData(String UID, String Name, String Surname, String Password) {
		super();
		this.UID = UID;
		this.Name = Name;
		this.Surname = Surname;
		this.Password = Password;
	}

	public CashiersData() {
	}
}
