/*
 * Handles a join-server action by looking up a saved server entry for the requested address, or
 * building a fresh one, then starting the connection through class_412.method_36877 from the
 * client's field_1755 screen. Success is reported as soon as that call returns; onError is never
 * called here.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_639;
import net.minecraft.class_642;

@Singleton
public class JoinServerHandler implements ActionHandler<JoinServerAction, CallbackMessage2, CallbackMessage> {

    private final ServerPingManager serverList;
    private final class_310 minecraft;

    @Inject
    JoinServerHandler(ServerPingManager serverList, class_310 minecraft) {
        this.serverList = serverList;
        this.minecraft = minecraft;
    }

    @Override
    public void handle(JoinServerAction packet,
                       Consumer<CallbackMessage2> onSuccess,
                       Consumer<CallbackMessage> onError) {
        class_642 info = this.serverList.findServer(packet.getAddress());
        // For an unknown address a new class_642 is made with the address as both of its first two
        // arguments, so joining still proceeds without a saved entry.
        if (info == null) {
            info = new class_642(packet.getAddress(), packet.getAddress(), class_642.class_8678.field_45611);
            info.method_2995(class_642.class_643.field_3768);
        }
        class_412.method_36877(this.minecraft.field_1755,
                this.minecraft,
                class_639.method_2950(info.field_3761),
                info,
                false,
                null
        );
        onSuccess.accept(new CallbackMessage2("success"));
    }

    @Override
    public PacketType getType2() {
        return PacketType.JOIN_SERVER;
    }
}
