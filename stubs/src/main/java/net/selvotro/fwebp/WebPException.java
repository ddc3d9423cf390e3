// Stand-in for the WebP binding's net.selvotro.fwebp.WebPException: data that is not a decodable WebP image.
package net.selvotro.fwebp;

public class WebPException extends Exception {
    public WebPException(String message) {
        super(message);
    }

    public WebPException(String message, Throwable cause) {
        super(message, cause);
    }
}
