/*
 * Builds the client's brand handshake payload: a one-byte protocol version, then the brand name
 * and a fixed string, each written by DataOutputStream.writeUTF with a two-byte length prefix in
 * modified UTF-8.
 */
package net.selvotro.feather;

import net.selvotro.feather.serverapi.messaging.domain.ClientBrand;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class BrandHandshake {

    private static final byte PROTOCOL_VERSION = 1;
    /**
     * Chosen once when the class loads, so a later change to the edition flag does not alter the
     * brand sent.
     */
    private static final ClientBrand CLIENT_BRAND = EditionFlags.isMcpvpEdition()
            ? ClientBrand.DAWN_MCPVP
            : ClientBrand.DAWN;
    private BrandHandshake() {}

    public static byte[] encodeHandshake() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(64);

        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeByte(PROTOCOL_VERSION);
            out.writeUTF(CLIENT_BRAND.name());
            out.writeUTF("babb219e");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        return bytes.toByteArray();
    }
}
