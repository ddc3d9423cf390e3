// Stand-in for the browser binding's net.selvotro.fcef.handler.CefResourceHandler: serves one request (open, headers,
// body in pieces, cancel).
package net.selvotro.fcef.handler;

import java.nio.ByteBuffer;

import net.selvotro.fcef.CefCallback;
import net.selvotro.fcef.misc.BoolRef;
import net.selvotro.fcef.misc.IntRef;
import net.selvotro.fcef.misc.LongRef;
import net.selvotro.fcef.misc.StringRef;
import net.selvotro.fcef.network.CefRequest;
import net.selvotro.fcef.network.CefResponse;

public interface CefResourceHandler {
    boolean open(CefRequest request, BoolRef handleRequest, CefCallback callback);

    void getResponseHeaders(CefResponse response, LongRef responseLength, StringRef redirectUrl);

    boolean read(ByteBuffer dataOut, IntRef bytesRead, CefResourceReadCallback callback);

    void cancel();

    /** Lets read continue later when no data is ready yet. */
    interface CefResourceReadCallback {
    }
}
