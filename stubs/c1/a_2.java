// Stand-in for GameAnalytics' error severity (the name the SDK's build gives it).
package c1;

public enum a_2 {
    Critical,
    Error,
    Warning
}
