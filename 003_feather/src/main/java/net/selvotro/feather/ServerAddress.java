/*
 * Represents a server address string split into host and port, with identity carried entirely by a
 * separate key string. The constructors cut the host at the first colon. They take the port either
 * from the caller or by parsing the text after that colon, falling back to 25565. The create
 * factory lowercases the address and appends the default port suffix when no colon is present,
 * then keys it by its SHA-1, while parse keys the raw string unchanged.
 */
package net.selvotro.feather;

import java.util.Locale;
import java.util.Objects;

public class ServerAddress {

    private static final String DEFAULT_PORT_SUFFIX = ":25565";
    private static final int DEFAULT_PORT = 25565;

    private final String address;
    private final String host;
    private final int port;
    private final String key;

    /**
     * @param address the original address string, possibly including a port suffix
     * @param port    the port number
     * @param key     the key identifying this address; equality and hashing use only this key
     */
    public ServerAddress(String address, int port, String key) {
        this.address = address;
        // Only the first colon counts, so for "a:b:c" the host is "a"; with no colon the whole
        // string becomes the host.
        int index = address.indexOf(":");
        if (index == -1) {
            index = address.length();
        }
        this.host = address.substring(0, index);
        this.port = port;
        this.key = key;
    }

    public ServerAddress(String address, String key) {
        this(address, parsePort(address), key);
    }

    private static int parsePort(String address) {
        int index = address.indexOf(":");
        int port = DEFAULT_PORT;
        if (index > -1) {
            try {
                // Everything after the first colon must parse as an int; for "play.host:abc" the
                // exception is swallowed and the port stays 25565.
                port = Integer.parseInt(address.substring(index + 1));
            } catch (Exception ignored) {
            }
        }
        return port;
    }

    public String getAddress() {
        return this.address;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerAddress)) return false;
        final ServerAddress that = (ServerAddress) o;
        return Objects.equals(this.key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.key);
    }

    public static int portOf(String address) {
        return AddressUtils.portOrDefault(address, DEFAULT_PORT);
    }

    public static ServerAddress create(String address, int port) {
        final String normalized = normalize(address);
        final String sha1 = Sha1Utils.sha1Of(normalized);
        return new ServerAddress(normalized, port, sha1);
    }

    /**
     * Unlike create, the address is neither lowercased nor given a port suffix before hashing, so
     * "Host" and "host:25565" get different keys and are not equal.
     */
    public static ServerAddress parse(String address) {
        final String sha1 = Sha1Utils.sha1Of(address);
        return new ServerAddress(address, sha1);
    }

    /**
     * Example: "Play.Host" becomes "play.host:25565" and "Play.Host:1234" becomes
     * "play.host:1234"; Locale.ROOT keeps lowercasing independent of the JVM default locale.
     */
    private static String normalize(String address) {
        if (address.indexOf(':') == -1) {
            address += DEFAULT_PORT_SUFFIX;
        }
        return address.toLowerCase(Locale.ROOT);
    }

}
