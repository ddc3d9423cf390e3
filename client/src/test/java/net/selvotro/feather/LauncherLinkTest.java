package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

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
        try (ServerSocket launcher = launcherPort()) {
            Gson gson = new FeatherModule().provideGson();
            RustChannelClient.RustChannelProvider channels = new RustChannelClient.RustChannelProvider();
            MessageRelay relay = new MessageRelay(gson, null, new RustChannelClient(channels));
            RenderGraphServiceImpl[] incoming = new RenderGraphServiceImpl[1];
            try (LauncherNavigator navigator = new LauncherNavigator(new ActionDispatcher(gson, new CallbackRegistry(), relay))) {
                incoming[0] = new RenderGraphServiceImpl(gson, new CallbackRegistry(), () -> relay, Set.of(new NavigateMessageHandler(navigator, null)));
                new RustChannelClient.LauncherBridge(channels, () -> incoming[0], () -> navigator).start();

                try (Socket link = launcher.accept()) {
                    link.setSoTimeout(10_000);
                    send(link, "{\"requestId\":7,\"callType\":\"NAVIGATE\",\"message\":{\"target\":\"store\"}}");

                    JsonObject envelope = receive(link);
                    assertEquals(7, envelope.get("requestId").getAsInt());
                    assertEquals("NAVIGATE", envelope.get("callType").getAsString());
                    assertEquals("navigate can only be relayed for the frontend", envelope.getAsJsonObject("failure").get("msg").getAsString());
                }
            }
        }
    }

    /**
     * Two requests in flight to the launcher, one through each dispatcher of the one callback registry (the theme's hello
     * through ActionDispatcher, the accounts' request through RequestDispatcher): each has its own id, so each answer
     * reaches its own callback.
     */
    @Test
    void eachOfTwoRequestsInFlightGetsItsOwnAnswer() throws Exception {
        try (ServerSocket launcher = launcherPort()) {
            Gson gson = new FeatherModule().provideGson();
            RustChannelClient.RustChannelProvider channels = new RustChannelClient.RustChannelProvider();
            RustChannelClient rust = new RustChannelClient(channels);
            MessageRelay relay = new MessageRelay(gson, null, rust);
            CallbackRegistry callbacks = new CallbackRegistry();
            ActionDispatcher actions = new ActionDispatcher(gson, callbacks, relay);
            RenderGraphServiceImpl incoming = new RenderGraphServiceImpl(gson, callbacks, () -> relay, Set.of());
            try (LauncherNavigator navigator = new LauncherNavigator(actions)) {
                new RustChannelClient.LauncherBridge(channels, () -> incoming, () -> navigator).start();
                CompletableFuture<JsonObject> theme = new CompletableFuture<>();
                ThemeSyncService themes = new ThemeSyncService(new ThemeSyncService.ThemeSink() {
                    public void push(JsonObject envelope, ThemeRuntime.ThemeSource source) {
                        theme.complete(envelope);
                    }

                    public void pushSource(ThemeRuntime.ThemeSource source) {
                    }
                }, actions, Runnable::run, Map.of("wish.ipc.enabled", "true", "wish.uitheme.ipc", "1")::get);
                themes.start();
                CompletableFuture<AccountsPacket> accounts = new CompletableFuture<>();
                new RequestDispatcher(gson, callbacks, new ConfigWriter2(gson, null, rust)).openInRustWith(new AccountSwitchDetailsRequest(),
                        new Consumer<AccountsPacket>() {
                            public void accept(AccountsPacket packet) {
                                accounts.complete(packet);
                            }
                        }, null);

                try (Socket link = launcher.accept()) {
                    link.setSoTimeout(10_000);
                    for (int i = 0; i < 2; i++) {
                        JsonObject request = receive(link);
                        String answer = request.get("callType").getAsString().equals("THEME_HELLO")
                                ? "{\"calls\":[\"themeDelete\"],\"envelope\":{\"envelope\":1}}"
                                : "{\"accounts\":[{\"uuid\":\"a01e3843-e521-3998-958a-f459800e4d11\",\"name\":\"Player\"}]}";
                        send(link, "{\"requestId\":" + request.get("requestId") + ",\"callType\":" + request.get("callType") + ",\"success\":" + answer + "}");
                    }

                    assertEquals(1, theme.get(10, TimeUnit.SECONDS).get("envelope").getAsInt());
                    assertTrue(themes.supportsCall("themeDelete"));
                    assertEquals("Player", accounts.get(10, TimeUnit.SECONDS).getAccounts().get(0).name);
                }
            }
        }
    }

    /** The launcher's port, which the client's settings name with its link on. */
    private static ServerSocket launcherPort() throws IOException {
        ServerSocket launcher = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("wish.ipc.enabled", "true");
        System.setProperty("wish.ipc.port", String.valueOf(launcher.getLocalPort()));
        return launcher;
    }

    /** Sends one message as the launcher frames it. */
    private static void send(Socket link, String json) throws IOException {
        byte[] message = json.getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(link.getOutputStream());
        out.writeInt(message.length);
        out.write(message);
        out.flush();
    }

    /** Reads one message the client sent. */
    private static JsonObject receive(Socket link) throws IOException {
        DataInputStream in = new DataInputStream(link.getInputStream());
        byte[] message = new byte[in.readInt()];
        in.readFully(message);
        return JsonParser.parseString(new String(message, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
