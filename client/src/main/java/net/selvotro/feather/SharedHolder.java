/*
 * Eagerly created singleton with a private constructor; it holds no state and offers only
 * getInstance.
 */
package net.selvotro.feather;

public class SharedHolder {
    private static final SharedHolder INSTANCE = new SharedHolder();

    public static SharedHolder getInstance() {
        return INSTANCE;
    }

    private SharedHolder() {
    }
}
