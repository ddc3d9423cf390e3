/*
 * Holds shared numeric defaults in public static fields that any code can change at run time,
 * since none is final; by their names, the Millis and Seconds values are in those units.
 */
package net.selvotro.feather;

public class TimingDefaults {
    public static int minPriority = 1;
    public static int retryCount = 10;
    public static int pageSize = 50;
    public static int batchSize = 50;
    public static int pollSeconds = 60;
    public static int maxEntries = 100;
    public static int cacheLimit = 100;
    public static int reconnectDelaySeconds = 10;
    public static int shortDelayMillis = 1500;
    public static int connectTimeoutMillis = 2000;
    public static int loadTimeoutMillis = 9000;
    public static int idleTimeoutMillis = 3000;
    public static int requestTimeoutMillis = 4000;
    public static int longTimeoutMillis = 5000;
}
