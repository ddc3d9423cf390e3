// Stand-in for the browser binding's net.selvotro.fcef.CefErrorCode: the network error codes a failed load reports.
package net.selvotro.fcef;

public final class CefErrorCode {
    public static final int ERR_NONE = 0;
    public static final int ERR_FAILED = -2;
    public static final int ERR_ABORTED = -3;
    public static final int ERR_FILE_NOT_FOUND = -6;
    public static final int ERR_TIMED_OUT = -7;
    public static final int ERR_CONNECTION_REFUSED = -102;
    public static final int ERR_NAME_NOT_RESOLVED = -105;
    public static final int ERR_INTERNET_DISCONNECTED = -106;

    private CefErrorCode() {
    }
}
