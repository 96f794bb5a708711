// Stand-in for Amazon Publisher Services' ad error.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }
}
