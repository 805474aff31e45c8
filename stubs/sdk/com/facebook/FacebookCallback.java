// Stand-in for the Facebook SDK's FacebookCallback (facebook-login 4.x/5.x, served but built on the pre-AndroidX
// support library, which this build lacks).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
