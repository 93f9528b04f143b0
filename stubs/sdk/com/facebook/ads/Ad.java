// Stand-in for Facebook Audience Network's com.facebook.ads.Ad: only what this app calls.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
