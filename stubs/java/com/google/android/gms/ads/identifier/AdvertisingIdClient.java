// Stand-in for Google Play services' AdvertisingIdClient: there are no Play services here, so
// asking for the advertising id always fails.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("no Google Play services here");
    }

    // Never made here, since getAdvertisingIdInfo always throws.
    public static class Info {
        public String getId() {
            return null;
        }
    }
}
