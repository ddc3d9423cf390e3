package net.selvotro.feather;

public interface ObservableMessageSource extends AutoCloseable {

    ObservableList<ChatMessage> feather$getObservableMessages();

    void dawn$closeMessageSource();

    @Override
    void close();

}
