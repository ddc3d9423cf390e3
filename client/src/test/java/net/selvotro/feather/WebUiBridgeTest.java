package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_310;
import net.selvotro.fcef.CefApp;
import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web UI's bridge: what the open page sends reaches the handler through the browser client's message handler and
 * the incoming message handlers, and the answer goes back through the frontend channel and the web UI screen to the
 * page (the browser stand-in prints what the page receives), as do the client's own pushes.
 */
class WebUiBridgeTest {

    private static final String PAGE = "https://ui.example/";

    private final Gson gson = new FeatherModule().provideGson();
    private final ChatServerModule chatServer = new ChatServerModule(null, null, null);
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    private Injector injector;
    private MessageRelay relay;

    @TempDir
    Path cache;

    @BeforeEach
    void openThePage() {
        new class_310();
        // The browser view asks the client injector for its shader manager; the client's own injector can't be
        // built here.
        injector = GuiceServices.injector;
        GuiceServices.injector = Guice.createInjector(binder -> binder.bind(ShaderManager.class).toProvider(() -> null));

        RenderGraphServiceImpl[] incoming = new RenderGraphServiceImpl[1];
        CefManager app = new CefManager(cache.toString(), "test");
        ErrorPageLoadHandler client = new ErrorPageLoadHandler(app, new FrontendChannel.FrontendMessageHandler(() -> incoming[0], null));
        WebUiScreen screen = new WebUiScreen(app, () -> client, null, null, null, PAGE, null, null, null, null);
        ScreenHolder2 webUi = new ScreenHolder2(() -> screen);
        relay = new MessageRelay(gson, new FrontendChannel(() -> webUi), null);
        incoming[0] = new RenderGraphServiceImpl(gson, new CallbackRegistry(), () -> relay,
                Set.of(new ReadyMessageHandler(), new ChangeStatusHandler(chatServer)));
        // What WebUiScreen.createBrowser does once on the render thread.
        screen.setBrowser(client, client.createView(PAGE));
        webUi.getOrCreateScreen();

        out = System.out;
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        CefApp.sendFromPage("{\"requestId\":1,\"callType\":\"READY_FOR_MESSAGES\",\"message\":{}}");
    }

    @AfterEach
    void restore() {
        System.setOut(out);
        GuiceServices.injector = injector;
        CefApp.getInstance().shutdown();
    }

    /** The messages the page received, in order. */
    private List<JsonObject> received() {
        String marker = "[browser] page " + PAGE + " receives: ";
        return printed.toString(StandardCharsets.UTF_8).lines().filter(line -> line.startsWith(marker))
                .map(line -> JsonParser.parseString(line.substring(marker.length())).getAsJsonObject()).toList();
    }

    @Test
    void aPageMessageReachesItsHandlerAndThePageGetsTheAnswer() {
        CefApp.sendFromPage("{\"requestId\":7,\"callType\":\"CHANGE_STATUS_STATE\",\"message\":{\"status\":\"AWAY\"}}");

        assertEquals(OnlineStatus.AWAY, chatServer.getStatus());
        JsonObject answer = received().get(0);
        assertEquals(7, answer.get("requestId").getAsInt());
        assertEquals("CHANGE_STATUS_STATE", answer.get("callType").getAsString());
        assertTrue(answer.has("success"));
    }

    @Test
    void aPushFromTheClientReachesThePage() {
        new ActionDispatcher(gson, new CallbackRegistry(), relay).sendToFrontend(new SectionsRequest(Map.of("mods", true)));

        JsonObject push = received().get(0);
        assertEquals("LOAD_VISIBLE_SECTIONS", push.get("callType").getAsString());
        assertTrue(push.getAsJsonObject("message").getAsJsonObject("sections").get("mods").getAsBoolean());
    }

    @Test
    void aMessageItsHandlerCannotReadIsAnsweredWithAFailure() {
        CefApp.sendFromPage("{\"requestId\":8,\"callType\":\"CHANGE_STATUS_STATE\",\"message\":\"away\"}");

        JsonObject answer = received().get(0);
        assertEquals(8, answer.get("requestId").getAsInt());
        assertTrue(answer.getAsJsonObject("failure").has("msg"));
    }
}
