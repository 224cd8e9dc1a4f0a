// Sign-in stand-in for the Facebook SDK (com.facebook): a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
