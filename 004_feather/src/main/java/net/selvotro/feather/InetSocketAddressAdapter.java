/*
 * Converts an InetSocketAddress to and from a single JSON string of the form host:port. It writes
 * the numeric address rather than a host name, and maps JSON null to and from a null address.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.InetSocketAddress;

public class InetSocketAddressAdapter extends TypeAdapter<InetSocketAddress> {
    @Override
    public void write(JsonWriter writer, InetSocketAddress address) throws IOException {
        if (address == null) {
            writer.nullValue();
        } else {
            writer.value(address.getAddress().getHostAddress() + ":" + address.getPort());
        }
    }

    @Override
    public InetSocketAddress read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        String value = reader.nextString();
        // The port follows the last colon, so IPv6 hosts keep their own colons
        int separator = value.lastIndexOf(':');
        // The string must contain a colon with a numeric port after it. The host part goes to the
        // InetSocketAddress constructor, which tries to resolve it.
        String host = value.substring(0, separator);
        int port = Integer.parseInt(value.substring(separator + 1));
        return new InetSocketAddress(host, port);
    }
}
