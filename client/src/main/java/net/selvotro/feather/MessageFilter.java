package net.selvotro.feather;

/** Decides which chat messages pass. */
@FunctionalInterface
public interface MessageFilter {

    /** Lets every message pass. */
    MessageFilter ALLOW_ALL = message -> true;

    /** Whether the message passes this filter. */
    boolean filter(ChatMessage message);
}
