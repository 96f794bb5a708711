// Stand-in for the AppsFlyer ad revenue SDK's mediation networks: the one the code names.
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    applovinmax
}
