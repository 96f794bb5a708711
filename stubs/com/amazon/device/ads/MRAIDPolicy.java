// Stand-in for Amazon Publisher Services' MRAID policies: the one the code names.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
