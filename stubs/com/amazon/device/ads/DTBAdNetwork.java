// Stand-in for Amazon Publisher Services' mediation networks: the one the code names.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
