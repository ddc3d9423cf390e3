/*
 * Gson adapter that stores an InetSocketAddress as a single "host:port" string and reads it back,
 * mapping JSON null to null in both directions. The read and write overrides only delegate to
 * readAddress and writeAddress.
 */
package net.selvotro.feather;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.InetSocketAddress;

public class InetSocketAddressAdapter extends TypeAdapter<InetSocketAddress> {

    public void writeAddress(JsonWriter jsonWriter, InetSocketAddress socketAddress) throws IOException {
        if (socketAddress == null) {
            jsonWriter.nullValue();
            return;
        }

        String serialized = socketAddress.getAddress().getHostAddress()  + ":" + socketAddress.getPort();
        jsonWriter.value(serialized);
    }

    public InetSocketAddress readAddress(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        String serialized = jsonReader.nextString();
        // Splits at the last colon, so the host part may itself contain colons. A value with no
        // colon or a non-numeric port throws.
        int separator = serialized.lastIndexOf(':');
        String hostAddress = serialized.substring(0, separator);
        int port = Integer.parseInt(serialized.substring(separator + 1));
        // The constructor tries to resolve the host string, though a literal IP like those written
        // above needs no lookup.
        return new InetSocketAddress(hostAddress, port);
    }

    @Override
    public InetSocketAddress read(JsonReader jsonReader) throws IOException {
        return this.readAddress(jsonReader);
    }

    @Override
    public void write(JsonWriter jsonWriter, InetSocketAddress socketAddress) throws IOException {
        this.writeAddress(jsonWriter, socketAddress);
    }
}
