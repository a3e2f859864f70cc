// Stand-in for the OtpView library (com.mukesh), which no registry serves: only the members this app calls.
package com.mukesh;

public interface OtpListener {
    void onOtpEntered(String otp);
}
