package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import net.selvotro.feather.mixin.client.ChatHudTransferMixin;
import net.selvotro.feather.mixin.client.ConnectScreenTransferMixin;
import net.selvotro.feather.mixin.client.ConnectionTransferMixin;
import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9112;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The chat kept across a server transfer: the transfer's connect (ConnectScreenTransferMixin) marks
 * the reconnect, the chat clear that follows is skipped (ChatHudTransferMixin), and the new
 * connection (ConnectionTransferMixin) ends it, as TransferTracker hears them.
 */
class TransferTrackerTest {

    private static Injector previous;

    @BeforeAll
    static void clientInjector() {
        previous = GuiceServices.injector;
        GuiceServices.injector = Guice.createInjector();
        GuiceServices.injector.getInstance(TransferTracker.class);
    }

    @AfterAll
    static void restore() {
        GuiceServices.injector = previous;
    }

    /** ConnectScreen's connect, with the transfer state when the server transfers the player. */
    private static void connect(class_9112 transferState) throws Exception {
        Method connect = ConnectScreenTransferMixin.class.getDeclaredMethod("onConnect", class_437.class, class_310.class,
                class_639.class, class_642.class, boolean.class, class_9112.class, CallbackInfo.class);
        connect.setAccessible(true);
        class_642 server = new class_642();
        server.field_3761 = "play.example.net";
        connect.invoke(null, null, null, class_639.method_2950("lobby.example.net:25566"), server, false, transferState,
                new CallbackInfo("method_36877", true));
    }

    /** The login handler of the new connection is made. */
    private static void newConnection(class_9112 transferState) throws Exception {
        Method constructed = ConnectionTransferMixin.class.getDeclaredMethod("onConstructed", CallbackInfo.class, class_9112.class);
        constructed.setAccessible(true);
        constructed.invoke(new ConnectionTransferMixin(), new CallbackInfo("<init>", false), transferState);
    }

    /** Whether the chat's clear is cancelled. */
    private static boolean clearSkipped() throws Exception {
        Method clear = ChatHudTransferMixin.class.getDeclaredMethod("cancelIfReconnectPending", CallbackInfo.class);
        clear.setAccessible(true);
        CallbackInfo ci = new CallbackInfo("method_1808", true);
        clear.invoke(new ChatHudTransferMixin(), ci);
        return ci.isCancelled();
    }

    @Test
    void aTransferKeepsTheChatThroughOneClear() throws Exception {
        connect(new class_9112());

        assertTrue(clearSkipped());
        assertFalse(clearSkipped());
    }

    @Test
    void theNewConnectionOrAPlainConnectLeavesTheClearAlone() throws Exception {
        connect(new class_9112());
        newConnection(new class_9112());
        assertFalse(clearSkipped());

        connect(null);
        assertFalse(clearSkipped());
    }
}
