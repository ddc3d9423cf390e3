/*
 * Handles a reset-mod-positions message by reloading the listed modules and reporting the result
 * through the success or failure callback.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ResetModPositionsHandler implements MessageHandler<ResetModPositionsMessage, CallbackMessage2, CallbackMessage> {

    private final ModuleManager modsData;

    @Inject
    ResetModPositionsHandler(ModuleManager modsData) {
        this.modsData = modsData;
    }

    @Override
    public void send(ResetModPositionsMessage message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        // Passes the task returned by reloadModules, together with both callbacks, to
        // FlowDataTasks.bindVoidResult, which reports that task's outcome to them.
        FlowDataTasks.bindVoidResult(
                this.modsData.reloadModules(message.getMods()),
                success,
                failure
        );
    }

    @Override
    public MessageType getMessageType() {
        // Identifies which message type this handler is registered for.
        return MessageType.RESET_MOD_POSITIONS;
    }
}
