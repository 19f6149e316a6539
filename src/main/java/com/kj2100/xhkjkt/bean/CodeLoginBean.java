/*
 * Builds the request body for a login with a phone verification code. The constructor fills all
 * six fields: it signs the request by hashing the identification, the code and the MD5 of a fixed
 * salt string, reads the app version name once, and fixes the platform to "Android".
 */
package com.kj2100.xhkjkt.bean;

import com.kj2100.xhkjkt.util.Md5Utils;
import com.kj2100.xhkjkt.util.VersionUtils;

public class CodeLoginBean {

    private String PhoneCode;
    private String PhoneNumber;
    private String Key;
    private String VersioNumber;
    private String IsOS;
    private String Identification;

    public CodeLoginBean(String phoneCode, String phoneNumber, String identification) {
        PhoneCode = phoneCode;
        PhoneNumber = phoneNumber;
        // Concatenation order is identification, then phone code, then the salt hash; Key is
        // computed only here, so later setPhoneCode or setIdentification calls leave it signing
        // the old values.
        Key = Md5Utils.md5(identification + phoneCode + Md5Utils.md5("YOUR_SIGN_SALT"));
        VersioNumber = VersionUtils.getVersionName();
        IsOS = "Android";
        Identification = identification;
    }

    public String getIdentification() {
        return this.Identification;
    }

    public String getIsOS() {
        return this.IsOS;
    }

    public String getKey() {
        return this.Key;
    }

    public String getPhoneCode() {
        return this.PhoneCode;
    }

    public String getPhoneNumber() {
        return this.PhoneNumber;
    }

    public String getVersioNumber() {
        return this.VersioNumber;
    }

    public void setIdentification(String identification) {
        this.Identification = identification;
    }

    public void setIsOS(String isOS) {
        this.IsOS = isOS;
    }

    public void setKey(String key) {
        this.Key = key;
    }

    public void setPhoneCode(String phoneCode) {
        this.PhoneCode = phoneCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.PhoneNumber = phoneNumber;
    }

    public void setVersioNumber(String versionNumber) {
        this.VersioNumber = versionNumber;
    }
}
