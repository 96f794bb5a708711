// Stand-in for Amazon Publisher Services' bid response: no bidder answers here, so none is made.
package com.amazon.device.ads;

public class DTBAdResponse {
}
