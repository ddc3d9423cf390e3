package net.selvotro.feather;

public class ApiConstants {

    static final String apiHostName = "frontend-api";
    public static final String apiUrl = "https://" + apiHostName;

    /**
     * The class is not meant to be instantiated. Creating an instance, even through reflection,
     * throws.
     */
    private ApiConstants() {
        throw new AssertionError();
    }

}
