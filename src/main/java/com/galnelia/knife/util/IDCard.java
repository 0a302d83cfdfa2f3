/*
 * Plain holder for the text fields read from an identity card, each starting as an empty string
 * rather than null.
 */
package com.galnelia.knife.util;

public class IDCard {

    public String id = "";
    public String name = "";
    public String sex = "";
    public String sexCode = "";
    public String nation = "";
    public String nationCode = "";
    public String birthday = "";
    public String address = "";
    public String organ = "";
    public String startDate = "";
    public String endDate = "";
    public String photoPath = "";

    public IDCard() {

    }
}
