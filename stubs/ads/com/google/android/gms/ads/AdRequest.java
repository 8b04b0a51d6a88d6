// Stand-in for Google Mobile Ads' AdRequest (the ads SDK can't be had here): a request with no
// targeting, built by AdRequest.Builder.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
