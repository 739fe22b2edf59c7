package com.norriria.mobilecommerce.helper;

//public class specific to 1C synchronization
public class Sync1C {

	public void Sync()
	{
	}
}
