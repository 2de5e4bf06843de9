// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Play services), which no
// reachable registry serves. There are no Play services here, so the lookup always fails with an
// IOException, as the library does when it cannot reach them.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Play services are not available");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
