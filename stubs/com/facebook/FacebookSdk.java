// Sign-in stand-in for the Facebook SDK (com.facebook), which no registry serves here: the
// application id the login is made for.
package com.facebook;

public class FacebookSdk {
    private static String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }
}
