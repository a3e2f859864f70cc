package com.selsarix.myapplication.DataModels;

import android.content.Context;

import com.selsarix.myapplication.DatabasePack.ProfileTableManager;

/**
 * The signed-in user. The argument order follows the columns of profile_table: id, name, last
 * name, email, phone number, verified PIN and UT.
 */
public class ProfileModel {
    private int theID;
    private String name;
    private String lastName;
    private String email;
    private String phoneNum;
    private String authCode;
    private String UT;

    public ProfileModel(int theID, String name, String lastName, String email, String phoneNum, String authCode, String UT) {
        this.theID = theID;
        this.name = name;
        this.lastName = lastName;
        this.email = email;
        this.phoneNum = phoneNum;
        this.authCode = authCode;
        this.UT = UT;
    }

    /**
     * Saves this profile through ProfileTableManager.insert, which updates the row with the same
     * phone number or inserts a new one.
     */
    public void insertIntoDatabse(Context context) {
        new ProfileTableManager(context).insert(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUT() {
        return UT;
    }
}
