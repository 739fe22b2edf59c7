/*
 * Links a serial number string to a product id, with an optional record Id and a Count.
 */
package com.norriria.mobilecommerce.data;

public class SerialNumberData {
    public String Id = "";
    public String SerialNumber = "";
    public String ProductId = "";
    /**
     * Defaults to 1. Only the four-argument constructor sets another value, so the other three
     * constructors always give Count 1.
     */
    public int Count = 1;

    public SerialNumberData(){

    }

    public SerialNumberData(String SerialNumber, String ProductId){
        this.SerialNumber = SerialNumber;
        this.ProductId = ProductId;
    }

    public SerialNumberData(String Id, String SerialNumber, String ProductId){
        this.Id = Id;
        this.SerialNumber = SerialNumber;
        this.ProductId = ProductId;
    }

    public SerialNumberData(String Id, String SerialNumber, String ProductId, int Count){
        this.Id = Id;
        this.SerialNumber = SerialNumber;
        this.ProductId = ProductId;
        this.Count = Count;
    }

}
