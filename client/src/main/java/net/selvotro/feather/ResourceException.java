/*
 * Unchecked exception that the resource helpers use to carry I/O failures out of callbacks that
 * cannot throw checked exceptions.
 */
package net.selvotro.feather;

public class ResourceException extends RuntimeException {
    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourceException(Throwable cause) {
        super(cause);
    }
}
