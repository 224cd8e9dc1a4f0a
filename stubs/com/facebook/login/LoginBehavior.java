// Sign-in stand-in for the Facebook SDK (com.facebook): how the login is shown.
package com.facebook.login;

public enum LoginBehavior {
    /**
     * Only NATIVE_WITH_FALLBACK here; the SDK has more behaviors, such as WEB_ONLY.
     */
    NATIVE_WITH_FALLBACK
}
