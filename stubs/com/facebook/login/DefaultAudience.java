// Sign-in stand-in for the Facebook SDK (com.facebook): who sees what the app posts.
package com.facebook.login;

public enum DefaultAudience {
    /**
     * Only FRIENDS here; the SDK also has NONE, ONLY_ME and EVERYONE.
     */
    FRIENDS
}
