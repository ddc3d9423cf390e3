/*
 * Holds a server address string with its host, port and a hash, and bases equality and hashing
 * only on that hash. Both of factories compute the hash with Sha1Util: the int-port factory first
 * lowercases the address and appends the default port suffix when there is no colon, while the
 * single-argument factory hashes the address as given and parses the port out of it.
 */
package net.selvotro.feather;

import java.util.Locale;
import java.util.Objects;

public class ServerAddress {
    private static final int DEFAULT_PORT = 25565;

    private static final String DEFAULT_PORT_SUFFIX = ":" + DEFAULT_PORT;

    private final String address;

    private final String host;

    private final int port;

    private final String hash;

    public ServerAddress(String serverAddress, int port, String hash) {
        this.address = serverAddress;
        // Host is everything before the first colon, or the whole string when there is none; the
        // port argument is stored as given and is never checked against a port in the string.
        int divider = serverAddress.indexOf(":");
        if (divider == -1) {
            divider = serverAddress.length();
        }
        this.host = serverAddress.substring(0, divider);
        this.port = port;
        this.hash = hash;
    }

    public ServerAddress(String serverAddress, String hash) {
        this(serverAddress, parsePortFrom(serverAddress), hash);
    }

    private static int parsePortFrom(String address) {
        int split = address.indexOf(":");
        int transPort = DEFAULT_PORT;
        // Without a colon the default 25565 is kept; with one, the text after the first colon is
        // parsed and any failure also leaves 25565, so "host:abc" gives 25565 while "host:25566"
        // gives 25566.
        if (split > -1)
            try {
                transPort = Integer.parseInt(address.substring(split + 1));
            } catch (Exception ignored) {
            }
        return transPort;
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

    public String getHash() {
        return this.hash;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof ServerAddress))
            return false;
        // Instances with different host or port but the same hash are equal, and two instances
        // with null hashes are equal as well.
        return Objects.equals(this.hash, ((ServerAddress)other).hash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.hash);
    }

    public static ServerAddress of(String serverAddress, int port) {
        // Normalizing before hashing makes "HOST" and "host:25565" hash alike, but only this
        // factory does it; of(String) hashes the raw string, so of("host") and of("host", 25565)
        // are not equal.
        serverAddress = normalize(serverAddress);
        String hash = Sha1Util.hash(serverAddress);
        return new ServerAddress(serverAddress, port, hash);
    }

    public static ServerAddress of(String serverAddress) {
        String hash = Sha1Util.hash(serverAddress);
        return new ServerAddress(serverAddress, hash);
    }

    private static String normalize(String serverAddress) {
        if (serverAddress.indexOf(':') == -1)
            serverAddress = serverAddress + DEFAULT_PORT_SUFFIX;
        return serverAddress.toLowerCase(Locale.ROOT);
    }

    /**
     * Any input NumberParser cannot parse falls back to the default port.
     */
    public static int parsePort(String port) {
        return NumberParser.parseOrDefault(port, DEFAULT_PORT);
    }
}
