// Stand-in for the launcher, another program, which starts the game and talks with the client over its link: it listens on
// 127.0.0.1 at the port the client's settings name (-Dwish.ipc.enabled=true -Dwish.ipc.port=P), takes the client's
// connection, prints each message the client sends and sends what the host's input line `launcher JSON` gives it, each
// framed as the client reads them: a 4-byte big-endian length, then the UTF-8 JSON envelope. It holds its accounts (the
// host's player, which it started the game with: name, id and the session's access token, as the host gives them, and a
// second player of its own, Alex) and answers the client's request for them (ACCOUNT_SWITCH_DETAILS) with that list; with
// its link on it keeps them in its file, as the launcher does (~/.local/share/.wish/wish_client.sqlite, table
// account_profiles, the started one selected), written through the sqlite3 command. It installs the assets it holds in the
// game directory's asset folder: its own made-up model and animation of the free Wave emote (resources launcher/assets).
package launcher;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_320;

public final class Launcher {
    private static volatile DataOutputStream client;
    /** The accounts the launcher holds, each as the client stores it: uuid, name, authToken. */
    private static final List<JsonObject> accounts = new CopyOnWriteArrayList<>();

    private Launcher() {
    }

    /** Listens at the client's IPC port when its link is enabled, before the game starts, as the launcher does. */
    public static void startForHost() {
        if (!Boolean.parseBoolean(System.getProperty("wish.ipc.enabled"))) {
            return;
        }
        ServerSocket server;
        try {
            server = new ServerSocket(Integer.parseInt(System.getProperty("wish.ipc.port")), 1, InetAddress.getLoopbackAddress());
        } catch (IOException | RuntimeException e) {
            System.out.println("[host] launcher (stand-in) not started at port " + System.getProperty("wish.ipc.port") + ": " + e);
            return;
        }
        Thread thread = new Thread(() -> serve(server), "launcher");
        thread.setDaemon(true);
        thread.start();
        System.out.println("[host] launcher (stand-in) listening on 127.0.0.1:" + server.getLocalPort());
    }

    /** Takes the client's connections one after another and prints each message it sends. */
    private static void serve(ServerSocket server) {
        while (true) {
            try (Socket socket = server.accept()) {
                System.out.println("[launcher] the client connected");
                client = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    byte[] message = new byte[in.readInt()];
                    in.readFully(message);
                    System.out.println("[launcher] receives: " + new String(message, StandardCharsets.UTF_8));
                    answer(new String(message, StandardCharsets.UTF_8));
                }
            } catch (EOFException closed) {
                System.out.println("[launcher] the client disconnected");
            } catch (IOException e) {
                System.out.println("[launcher] link failed: " + e);
            }
            client = null;
        }
    }

    /** The cosmetics' model, animation and sprite files it installs in the client's asset folder (dawn/assets), as the launcher does. */
    private static final List<String> ASSETS = List.of("game/cosmetics/emotes/wave.geo.json", "game/cosmetics/emotes/wave.animation.json",
            "game/cosmetics/cloaks/sky_cape.webp");

    /** Installs the assets it holds (this stand-in's own: the free Wave emote's, the owned cape's blank sprite) that the game directory lacks. */
    public static void installAssets(java.nio.file.Path gameDir) throws IOException {
        for (String asset : ASSETS) {
            java.nio.file.Path file = gameDir.resolve("dawn/assets").resolve(asset);
            if (!java.nio.file.Files.exists(file)) {
                java.nio.file.Files.createDirectories(file.getParent());
                try (var in = Launcher.class.getResourceAsStream("/launcher/assets/" + asset)) {
                    java.nio.file.Files.copy(in, file);
                }
            }
        }
    }

    /**
     * Holds its accounts: the one the game was started with (the session's name, id and access token) and its second, Alex;
     * with its link on, keeps them in its file.
     */
    public static void holdAccount(class_320 session) throws IOException {
        hold(session.method_44717().toString(), session.method_1676(), session.method_1674());
        hold(UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)).toString(), "Alex", UUID.randomUUID().toString());
        if (Boolean.parseBoolean(System.getProperty("wish.ipc.enabled"))) {
            writeAccounts(Path.of(System.getProperty("user.home"), ".local/share/.wish/wish_client.sqlite"));
        }
    }

    private static void hold(String uuid, String name, String authToken) {
        JsonObject account = new JsonObject();
        account.addProperty("uuid", uuid);
        account.addProperty("name", name);
        account.addProperty("authToken", authToken);
        accounts.add(account);
    }

    /**
     * Writes its accounts into its file with the sqlite3 command, the first selected, beside its wallets' table (empty here):
     * each row's values are the statement's parameters (sqlite3's .parameter set takes a literal: a text as the blob of its
     * UTF-8 bytes, cast back to text).
     */
    private static void writeAccounts(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        StringBuilder script = new StringBuilder("""
                CREATE TABLE IF NOT EXISTS account_profiles(player_uuid TEXT PRIMARY KEY, player_name TEXT NOT NULL, selected INTEGER NOT NULL, updated_at INTEGER NOT NULL);
                CREATE TABLE IF NOT EXISTS wish_wallets(account_id TEXT PRIMARY KEY, balance INTEGER NOT NULL, updated_at INTEGER NOT NULL);
                """);
        for (JsonObject account : accounts) {
            script.append(".parameter set :uuid ").append(blob(account.get("uuid").getAsString()))
                    .append("\n.parameter set :name ").append(blob(account.get("name").getAsString()))
                    .append("\n.parameter set :selected ").append(account == accounts.get(0) ? 1 : 0)
                    .append("\nINSERT OR REPLACE INTO account_profiles VALUES(CAST(:uuid AS TEXT), CAST(:name AS TEXT), :selected, strftime('%s','now'));\n");
        }
        Process sqlite = new ProcessBuilder("sqlite3", "-bail", file.toString()).redirectErrorStream(true).start();
        try (var in = sqlite.getOutputStream()) {
            in.write(script.toString().getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(sqlite.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[launcher] accounts kept in " + file + (sqlite.onExit().join().exitValue() == 0 ? "" : ": " + output.strip()));
    }

    private static String blob(String text) {
        return "X'" + HexFormat.of().formatHex(text.getBytes(StandardCharsets.UTF_8)) + "'";
    }

    /** Answers the client's request for the accounts (ACCOUNT_SWITCH_DETAILS) with those it holds, under its id. */
    private static void answer(String message) throws IOException {
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        if (!request.has("callType") || !request.get("callType").getAsString().equals("ACCOUNT_SWITCH_DETAILS") || request.has("success")) {
            return;
        }
        JsonArray list = new JsonArray();
        accounts.forEach(list::add);
        JsonObject success = new JsonObject();
        success.add("accounts", list);
        JsonObject reply = new JsonObject();
        reply.add("requestId", request.get("requestId"));
        reply.add("callType", request.get("callType"));
        reply.add("success", success);
        sendFromHost(reply.toString());
    }

    /** Sends one message to the connected client (the host's `launcher JSON` line). */
    public static void sendFromHost(String json) throws IOException {
        DataOutputStream out = client;
        if (out == null) {
            System.out.println("[launcher] no client is connected to send: " + json);
            return;
        }
        byte[] message = json.getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            out.writeInt(message.length);
            out.write(message);
            out.flush();
        }
        System.out.println("[launcher] sends: " + json);
    }
}
