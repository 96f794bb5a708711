// Stand-in for GameAnalytics' error severity.
package com.gameanalytics.sdk;

public enum GAErrorSeverity {
    Critical,
    Error,
    Warning
}
