/*
 * Gson adapter that stores an InetSocketAddress as one "host:port" string, writing JSON null for
 * null and reading it back as null.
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
  public void write(JsonWriter out, InetSocketAddress value) throws IOException {
    if (value == null) {
      out.nullValue();
    } else {
      out.value(value.getAddress().getHostAddress() + ":" + value.getPort());
    }
  }

  @Override
  public InetSocketAddress read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    // Splits at the last colon only. Input without a colon throws ArrayIndexOutOfBoundsException,
    // and a non-numeric port throws NumberFormatException.
    String[] address = in.nextString().split(":(?=[^:]*$)", 2);

    String host = address[0];
    int port = Integer.parseInt(address[1]);

    return new InetSocketAddress(host, port);
  }

}
