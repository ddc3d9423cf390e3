package net.selvotro.feather;

/**
 * Stores a boolean whether or not the associated message is a
 * duplicate message. Used for message stacking.
 */
public interface DuplicateMessageHolder {
    boolean feather$isDuplicateMessage();

    /**
     * Set to true by ChatOptions on the component that carries a stack count.
     */
    void feather$setDuplicateMessage(boolean duplicateMessage);
}
