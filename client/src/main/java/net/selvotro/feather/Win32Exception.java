/*
 * Runtime exception whose message carries a Win32 error code, such as "Win32 exception (5)".
 */
package net.selvotro.feather;

public class Win32Exception extends RuntimeException {

    public Win32Exception(String message, int code) {
        super(message + " (" + code + ")");
    }

    public Win32Exception(int code) {
        this("Win32 exception", code);
    }

}
