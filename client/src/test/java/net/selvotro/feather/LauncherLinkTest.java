package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The launcher's link: started as WishMod.start() starts it, the client connects to the launcher's port, a message the
 * launcher sends (a 4-byte length, then the UTF-8 JSON envelope) reaches the handler of its call type as a launcher
 * message, and the handler's answer goes back over the link under the same request id.
 */
class LauncherLinkTest {

    @AfterEach
    void restore() {
        System.clearProperty("wish.ipc.enabled");
        System.clearProperty("wish.ipc.port");
    }

    @Test
    void aLauncherMessageIsAnsweredByItsHandler() throws Exception {
        try (ServerSocket launcher = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("wish.ipc.enabled", "true");
            System.setProperty("wish.ipc.port", String.valueOf(launcher.getLocalPort()));
            Gson gson = new FeatherModule().provideGson();
            RustChannelClient.RustChannelProvider channels = new RustChannelClient.RustChannelProvider();
            MessageRelay relay = new MessageRelay(gson, null, new RustChannelClient(channels));
            RenderGraphServiceImpl[] incoming = new RenderGraphServiceImpl[1];
            try (LauncherNavigator navigator = new LauncherNavigator(new ActionDispatcher(gson, new CallbackRegistry(), relay))) {
                incoming[0] = new RenderGraphServiceImpl(gson, new CallbackRegistry(), () -> relay, Set.of(new NavigateMessageHandler(navigator, null)));
                new RustChannelClient.LauncherBridge(channels, () -> incoming[0], () -> navigator).start();

                try (Socket link = launcher.accept()) {
                    link.setSoTimeout(10_000);
                    byte[] message = "{\"requestId\":7,\"callType\":\"NAVIGATE\",\"message\":{\"target\":\"store\"}}".getBytes(StandardCharsets.UTF_8);
                    DataOutputStream out = new DataOutputStream(link.getOutputStream());
                    out.writeInt(message.length);
                    out.write(message);
                    out.flush();

                    DataInputStream in = new DataInputStream(link.getInputStream());
                    byte[] answer = new byte[in.readInt()];
                    in.readFully(answer);
                    JsonObject envelope = JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject();
                    assertEquals(7, envelope.get("requestId").getAsInt());
                    assertEquals("NAVIGATE", envelope.get("callType").getAsString());
                    assertEquals("navigate can only be relayed for the frontend", envelope.getAsJsonObject("failure").get("msg").getAsString());
                }
            }
        }
    }
}
