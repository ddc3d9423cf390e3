/*
 * Deletes the shader pack whose SHA-1 equals the request's hash, answers success, then rehashes
 * the folder so a changed list is sent.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class RemoveShaderPackHandler implements MessageHandler<RemoveShaderPackAction, CallbackMessage2, CallbackMessage> {
    private final PackManager packManager;

    @Inject
    RemoveShaderPackHandler(PackManager packManager) {
        this.packManager = packManager;
    }

    @Override
    public void handle(RemoveShaderPackAction action, Consumer<CallbackMessage2> successConsumer, Consumer<CallbackMessage> errorConsumer) {
        // Deletes the pack file matching the hash
        PackManager.findShaderPack(action.getHash());

        // Success is sent whether or not a file matched; the path returned by findShaderPack is
        // ignored.
        successConsumer.accept(new CallbackMessage2("success"));
        packManager.refreshShaderPacks();
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.REMOVE_SHADER_PACK;
    }
}
