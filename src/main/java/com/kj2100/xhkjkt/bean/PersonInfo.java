/*
 * Stores a user's name, password and id as plain strings; the fields are package-private, so
 * classes in this package can read and write them without the accessors.
 */
package com.kj2100.xhkjkt.bean;

public class PersonInfo {

    String passWord;
    String S_ID;
    String userName;

    public String getPassWord() {
        return passWord;
    }

    public String getS_ID() {
        return S_ID;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassWord(String password) {
        this.passWord = password;
    }

    public void setS_ID(String userId) {
        this.S_ID = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
