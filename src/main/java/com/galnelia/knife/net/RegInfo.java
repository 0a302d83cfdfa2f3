/*
 * Plain holder of company, device, OCR and upgrade-URL registration fields, each starting as an
 * empty string so none reads as null.
 */
package com.galnelia.knife.net;

public class RegInfo {
    public String companyId = "";
    public String companyName = "";
    public String companyState = "";
    public String orgId = "";
    public String deviceNum = "";
    public String permission = "";
    public String ocrTel = "";
    public String ocrSN = "";
    public String insideId = "";
    public String UpgradeURL = "";
}
