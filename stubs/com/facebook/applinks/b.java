package com.facebook.applinks;

/**
 * Stand-in of the Facebook SDK's deferred app-link callback (named "b" where the code calls it).
 */
public interface b {
    void a(a appLinkData);
}
