/*
 * Flag marking a chat component as a stacked repeat; ChatOptionsModule sets it when it stacks a
 * message.
 */
package net.selvotro.feather;

public interface DuplicateMessageAccess {
    boolean feather$isDuplicateMessage();

    void feather$setDuplicateMessage(boolean duplicateMessage);
}
