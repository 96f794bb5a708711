// Stand-in for Google Play Billing's product details listener type.
package com.android.billingclient.api;

import java.util.List;

public interface m_2 {
    void onProductDetailsResponse(h_2 billingResult, List<l_2> productDetailsList);
}
