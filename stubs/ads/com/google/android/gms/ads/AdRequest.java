// Stand-in for the ad network's request (the real ad SDK is not rebuilt): holds nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
