// Stand-in for the Facebook SDK's Sharer: only its Result type, which a share callback receives.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
