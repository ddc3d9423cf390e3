/*
 * A checked exception that carries only a message and no cause.
 */
package net.selvotro.feather;

public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }
}
