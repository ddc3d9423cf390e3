// Stand-in for the Discord binding's net.selvotro.fdiscord.exception.DiscordException: a failed call to the binding.
package net.selvotro.fdiscord.exception;

public class DiscordException extends Exception {
    public DiscordException(String message) {
        super(message);
    }
}
