/*
 * Single-method callback that sends a string and returns a boolean.
 */
package net.selvotro.feather;

@FunctionalInterface
public interface MessageSender2 {

    boolean send(String message);
}
