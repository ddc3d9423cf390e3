// Stand-in for the maker's backend, which can't be had: a small working replacement that keeps its state in memory for
// the run (BackendState), serves its REST routes over the JDK's HTTP server (RestApi) and its chat socket and Redstone
// link over Netty (SocketFront), all on one loopback address: http://127.0.0.1:<port>/api/v2 for the client's
// ApiEndpoint, /api for WishHttpClient and WishAccountSyncManager, wss or ws /v2/ws for ChatServerClient and ws
// /redstone for RedstoneConnection. It signs in no one itself: a player's token comes from its join check, which asks
// the game's session service whether the player joined the server id the backend handed out. For the host it also
// starts the voice server's replacement (VoiceServer) at the port the client names and the open-world relay's (Relay), and
// the translator's (Translator, over TLS with the backend's certificate) and the head avatars' (Avatars).
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Optional;

import javax.net.ssl.KeyManagerFactory;

import com.mojang.authlib.minecraft.MinecraftSessionService;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import net.minecraft.class_310;
import net.minecraft.class_320;

public final class Backend implements AutoCloseable {
    /** The port of the loopback address the client's code names (the API base's default and the chat socket's URL). */
    public static final int NAMED_PORT = 3001;

    /** The host's backend, which the host's lines act through. */
    private static Backend forHost;

    private final BackendState state = new BackendState();
    private final RestApi rest;
    private final SocketFront front;

    private Backend(int port, SslContext ssl, MinecraftSessionService sessions) throws IOException, InterruptedException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        this.rest = new RestApi(this.state, sessions, new InetSocketAddress(loopback, 0));
        try {
            this.front = new SocketFront(this.state, new InetSocketAddress(loopback, port), ssl, this.rest.port());
        } catch (Exception e) {
            this.rest.stop();
            throw e;
        }
    }

    /**
     * Starts the replacement on 127.0.0.1 at the port (0 for any free one), with TLS beside plain connections when
     * asked; joins are checked against the given session service.
     */
    public static Backend start(int port, boolean tls, MinecraftSessionService sessions) throws IOException, InterruptedException, GeneralSecurityException {
        return new Backend(port, tls ? selfSignedTls() : null, sessions);
    }

    /** The root every base setting is pointed at: http://127.0.0.1:port. */
    public String root() {
        return "http://127.0.0.1:" + this.front.port();
    }

    public int routeCount() {
        return this.rest.routeCount();
    }

    @Override
    public void close() {
        this.front.stop();
        this.rest.stop();
    }

    /**
     * Points the client's own base settings at a root: ApiEndpoint's WISH_API_URL (read through DebugConfig, whose
     * system property comes first), WishHttpClient's wish.backend.url, WishAccountSyncManager's wish.api.url,
     * ServerMetadataHandler's WISH_DISABLED_MODS_URL and OpenWorldManager's WISH_PROXY_LIST_URL. They
     * are read when those classes load, so this runs before the client's code does.
     */
    public static void pointSettings(String root) {
        System.setProperty("WISH_PROXY_LIST_URL", root + "/proxy_list.json");
        System.setProperty("WISH_API_URL", root + "/api/v2");
        System.setProperty("wish.backend.url", root);
        System.setProperty("wish.api.url", root + "/api");
        System.setProperty("WISH_DISABLED_MODS_URL", root + "/files/metadata/disabled-mods.json");
    }

    /**
     * The host's start, before the entrypoints run: gives the stand-in game a session for the host's player when it has
     * none, starts the replacement at the named port (any free port when that is taken, where the chat socket's fixed
     * URL can't reach it), points the settings at it and makes the JVM trust its certificate.
     */
    public static Backend startForHost(class_310 client) {
        if (client.field_1726 == null) {
            String name = "Player";
            client.field_1726 = new class_320(name, BackendState.offlineId(name), BackendState.randomId(24), Optional.empty(), Optional.empty());
        }
        MinecraftSessionService sessions = client.method_73361().comp_837();
        Backend backend;
        KeyManagerFactory keys;
        try {
            keys = selfSignedKeys();
            SslContext ssl = SslContextBuilder.forServer(keys).build();
            try {
                backend = new Backend(NAMED_PORT, ssl, sessions);
            } catch (Exception taken) {
                backend = new Backend(0, ssl, sessions);
                System.out.println("[host] backend: port " + NAMED_PORT + " is taken (" + taken + "); the chat socket's URL won't reach this one");
            }
        } catch (Exception e) {
            System.out.println("[host] backend not started: " + e);
            return null;
        }
        pointSettings(backend.root());
        backend.state.log = System.out::println;
        forHost = backend;
        // The voice server's replacement at the port the client names, its address setting pointed at this machine.
        try {
            new VoiceServer(backend.state, VoiceServer.PORT);
            System.setProperty("WISH_VOICE_SERVER", "127.0.0.1");
        } catch (Exception e) {
            System.out.println("[host] voice server not started: " + e);
        }
        // The open-world relay, which the backend's relay list names.
        try {
            new Relay(backend.state);
        } catch (Exception e) {
            System.out.println("[host] relay not started: " + e);
        }
        // The tier lists' replacement, its setting pointed at it.
        try {
            TierLists.startForHost();
        } catch (Exception e) {
            System.out.println("[host] tier lists not started: " + e);
        }
        // The translator's and the head avatars' replacements, each on a loopback port of its own, their settings pointed at them.
        Translator.startForHost(keys);
        Avatars.startForHost();
        System.out.println("[host] backend (stand-in) at " + backend.root() + ": " + backend.routeCount() + " REST routes under /api/v2 and /api,"
                + " chat socket /v2/ws, Redstone /redstone, voice server 127.0.0.1:" + VoiceServer.PORT + "; host's player " + client.field_1726.method_1676() + " " + client.field_1726.method_44717());
        return backend;
    }

    /**
     * For the host: another user of the backend, NAME (a profile as the client asks about it by name), sends the host's
     * player a friend request as that user's client does, its own request to the backend (POST /api/v2/friends/requests
     * with a token of its own), which the backend keeps and tells the player of over the chat socket. Answers the
     * request's status.
     */
    public static int friendRequestFrom(String name) throws IOException, InterruptedException {
        BackendState.Player from = forHost.state.lookUp(name);
        if (from == null || forHost.state.signedIn == null) {
            return 404;
        }
        java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder(java.net.URI.create(forHost.root() + "/api/v2/friends/requests"))
                .header("Authorization", "Bearer " + forHost.state.issueToken(from)).header("Content-Type", "application/json")
                .POST(java.net.http.HttpRequest.BodyPublishers.ofString("{\"toUserId\":{\"value\":\"" + forHost.state.signedIn + "\"}}")).build();
        try (java.net.http.HttpClient http = java.net.http.HttpClient.newHttpClient()) {
            return http.send(request, java.net.http.HttpResponse.BodyHandlers.discarding()).statusCode();
        }
    }

    /** The backend's TLS side, over a new self-signed certificate. */
    private static SslContext selfSignedTls() throws IOException, InterruptedException, GeneralSecurityException {
        return SslContextBuilder.forServer(selfSignedKeys()).build();
    }

    /**
     * A self-signed certificate for 127.0.0.1, made with the JDK's keytool, for the TLS side; the JVM's trust store
     * becomes the JDK's own authorities plus this certificate, so the client's TLS connections accept it.
     */
    private static KeyManagerFactory selfSignedKeys() throws IOException, InterruptedException, GeneralSecurityException {
        Path dir = Files.createTempDirectory("backend-tls");
        dir.toFile().deleteOnExit();
        // a letter first: keytool's launcher takes an argument starting with "-J" for a JVM option
        char[] password = ("k" + BackendState.randomId(12)).toCharArray();
        File keys = dir.resolve("backend.p12").toFile();
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12",
                "-storepass", new String(password), "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost").redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        keys.deleteOnExit();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, password);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        File authorities = Path.of(System.getProperty("java.home"), "lib", "security", "cacerts").toFile();
        try (InputStream in = new FileInputStream(authorities)) {
            trusted.load(in, null);
        }
        trusted.setCertificateEntry("backend", store.getCertificate("backend"));
        File trust = dir.resolve("trust.p12").toFile();
        try (OutputStream out = new FileOutputStream(trust)) {
            trusted.store(out, password);
        }
        trust.deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
        System.setProperty("javax.net.ssl.trustStoreType", trusted.getType());
        return factory;
    }

    /** Starts a stand-in's HTTP server from a daemon thread, whose flag its dispatcher takes, so it never keeps the JVM alive. */
    static void startDaemon(com.sun.net.httpserver.HttpServer server) throws InterruptedException {
        Thread starter = new Thread(server::start, "stand-in-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }
}
