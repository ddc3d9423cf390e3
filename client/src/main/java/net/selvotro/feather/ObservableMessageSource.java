/*
 * Exposes an observable chat message list; close declares no checked exception.
 */
package net.selvotro.feather;

public interface ObservableMessageSource extends AutoCloseable {

    ChildList<ChatMessage> feather$getObservableMessages();

    void dawn$closeMessageSource();

    @Override
    void close();

}
