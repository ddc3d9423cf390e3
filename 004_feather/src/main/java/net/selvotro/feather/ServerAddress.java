/*
 * Represents a server address as its original string, the host before the first colon, a port and
 * a hashed identifier. The factory methods build the identifier by passing the address string
 * through HashUtil.hashString. Equality and hashing look only at that identifier, so host and port
 * play no part.
 */
package net.selvotro.feather;

import java.util.Locale;
import java.util.Objects;

public class ServerAddress {

    private static final int DEFAULT_PORT = 25565;
    private static final String DEFAULT_PORT_SUFFIX = ":25565";

    private final String address;
    private final String host;
    private final int port;
    private final String ip;

    public ServerAddress(String address, int port, String ip) {
        this.address = address;

        // When there is no colon, the cut point is the string's length, so the whole address
        // becomes the host.
        int indexColon = address.indexOf(":");
        if (indexColon == -1) {
            indexColon = address.length();
        }
        this.host = address.substring(0, indexColon);

        this.port = port;
        this.ip = ip;
    }

    public ServerAddress(String address, String ip) {
        this(address, parsePort(address), ip);
    }

    /**
     * Gives 25565 when there is no colon or when the text after it is not an integer, e.g.
     * "host:25570" gives 25570 but "host:abc" gives 25565.
     */
    private static int parsePort(String address) {
        int indexColon = address.indexOf(":");
        int port = DEFAULT_PORT;
        if (indexColon > -1) {
            try {
                port = Integer.parseInt(address.substring(indexColon + 1));
            } catch (Exception ignored) {}
        }
        return port;
    }

    public String getAddress() {
        return address;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ServerAddress)) {
            return false;
        }

        return Objects.equals(ip, ((ServerAddress) obj).ip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip);
    }

    /**
     * Appends ":25565" when the address has no colon and lowercases it before hashing. The port
     * comes from the argument, not from the normalized string.
     */
    public static ServerAddress fromAddressAndPort(String address, int port) {
        String normalizedAddress = normalizeAddress(address);
        String ip = HashUtil.hashString(normalizedAddress);
        return new ServerAddress(normalizedAddress, port, ip);
    }

    public static ServerAddress fromAddress(String address) {
        // The raw address is hashed without normalization, unlike fromAddressAndPort.
        String ip = HashUtil.hashString(address);
        return new ServerAddress(address, ip);
    }

    private static String normalizeAddress(String address) {
        if (address.indexOf(':') == -1) {
            address = address + DEFAULT_PORT_SUFFIX;
        }

        return address.toLowerCase(Locale.ROOT);
    }
    public static int getPortOrDefault(String address) {
        return PortParser.parsePort(address, DEFAULT_PORT);
    }
}
