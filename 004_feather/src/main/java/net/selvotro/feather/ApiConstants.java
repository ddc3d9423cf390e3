/*
 * Holds the frontend API base URL, built as HTTPS over the apiHost name; the class cannot be
 * instantiated.
 */
package net.selvotro.feather;

public class ApiConstants {

    static final String apiHost = "frontend-api";
    public static final String apiBaseUrl = "https://" + apiHost;

    private ApiConstants() {
        throw new AssertionError();
    }


}
