// Stand-in for the ad service's AdRequest (not rebuilt): only the members timeWork_free calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
