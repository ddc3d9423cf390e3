/*
 * Saves a new module order: handle passes the ordering carried by a SaveModOrderingPacket to the
 * injected ModuleManager and sends the outcome to the success or failure consumer. The handler and
 * its manager reference are shared as a singleton.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class SaveModOrderHandler implements MessageHandler<SaveModOrderingPacket, CallbackMessage2, CallbackMessage> {

    private final ModuleManager modsData;

    @Inject
    SaveModOrderHandler(ModuleManager modsData) {
        this.modsData = modsData;
    }

    @Override
    public void handle(SaveModOrderingPacket message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        // FlowDataTasks routes the outcome of setModuleOrder to either success or failure.
        FlowDataTasks.bindVoidResult(modsData.setModuleOrder(message.getOrdering()), success, failure);
    }

    @Override
    public MessageType getMessageType() {
        // The value reported for this handler is SAVE_MOD_ORDERING.
        return MessageType.SAVE_MOD_ORDERING;
    }
}
