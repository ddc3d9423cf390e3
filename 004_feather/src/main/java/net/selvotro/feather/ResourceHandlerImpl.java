/*
 * Answers browser resource requests asynchronously. open reduces the URL to host, path and UTF-8
 * body, registers them with the RequestTracker and keeps CEF's callback. When the tracker later
 * calls onDataReady, the result is stored and the callback advanced; CEF then asks for headers and
 * reads the body in chunks. Responses are JSON, with status 200 when found and 404 otherwise.
 * cancel unregisters the request and drops the callback, so results that arrive later are ignored.
 */
package net.selvotro.feather;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.selvotro.fcef.CefCallback;
import net.selvotro.fcef.handler.CefResourceHandler;
import net.selvotro.fcef.misc.BoolRef;
import net.selvotro.fcef.misc.IntRef;
import net.selvotro.fcef.misc.LongRef;
import net.selvotro.fcef.misc.StringRef;
import net.selvotro.fcef.network.CefRequest;
import net.selvotro.fcef.network.CefResponse;

import org.jetbrains.annotations.NotNull;

class ResourceHandlerImpl implements CefResourceHandler {
   private final RequestTracker bridge;
   private CefCallback callback;
   /**
    * -1 means no request is registered; cancel checks it so a request is removed from the tracker
    * at most once.
    */
   private int requestId = -1;
   private long startTime;
   private boolean found;
   private byte[] data;
   private int offset;

   public ResourceHandlerImpl(RequestTracker bridge) {
      this.bridge = bridge;
   }

   void onDataReady(boolean found, byte[] data) {
      // After cancel has cleared the callback, a late result is dropped without touching the
      // stored fields.
      if (this.callback != null) {
         this.found = found;
         this.data = data;
         this.callback.advance();
      }
   }

   void cancelPending() {
      if (this.callback != null) {
         this.callback.cancel();
      }
   }

   @Override
   public boolean open(@NotNull CefRequest request, @NotNull BoolRef handleRequest, @NotNull CefCallback callback) {
      URI url;
      try {
         // A URL that cannot be parsed is refused right away instead of being registered with the
         // tracker.
         url = new URI(request.getURL());
      } catch (URISyntaxException e) {
         handleRequest.set(true);
         return false;
      }

      String endpoint = url.getPath();
      // URI.getPath returns the decoded path, so an escaped '#' or '?' can still show up here;
      // everything from it onward is cut, e.g. a decoded /a?b becomes /a.
      int anchorIdx = endpoint.indexOf(35);
      if (anchorIdx != -1) {
         endpoint = endpoint.substring(0, anchorIdx);
      }

      int queryIdx = endpoint.indexOf(63);
      if (queryIdx != -1) {
         endpoint = endpoint.substring(0, queryIdx);
      }

      // Drops the leading slash, so /user/profile yields user/profile; an empty path would make
      // substring(1) throw.
      String path = endpoint.substring(1);
      String body = "";
      ByteBuffer postBytes = request.getPostBytes();
      if (postBytes != null) {
         // Decoding consumes the post buffer from its current position.
         body = StandardCharsets.UTF_8.decode(postBytes).toString();
      }

      String domain = url.getHost();
      // The callback is stored before register, so a tracker that answers during register already
      // finds it in onDataReady.
      this.callback = callback;
      this.requestId = this.bridge.register(domain, path, body, this);
      this.startTime = System.currentTimeMillis();
      // Together with returning true, this leaves the request pending until onDataReady advances
      // the callback.
      handleRequest.set(false);
      return true;
   }

   @Override
   public void getResponseHeaders(@NotNull CefResponse response, @NotNull LongRef responseLength, @NotNull StringRef redirectUrl) {
      int status = this.found ? 200 : 404;
      String mimeType = "application/json";
      Map<String, String> headers = new HashMap<>(3);
      headers.put("Cache-Control", "no-cache, must-revalidate");
      headers.put("Access-Control-Allow-Origin", "*");
      headers.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS");
      response.set(status, null, mimeType, headers);
      // The announced length is the whole payload when found and 0 otherwise, e.g. 1500 for a
      // 1500-byte payload.
      responseLength.set(this.found ? (long)this.data.length : 0L);
      // Resets the cursor so that read starts from the first byte.
      this.offset = 0;
   }

   @Override
   public boolean read(@NotNull ByteBuffer buffer, @NotNull IntRef bytesRead, @NotNull CefResourceReadCallback callback) {
      if (this.found) {
         // Copies at most the buffer's capacity per call; a 1500-byte payload with a 1024-byte
         // buffer goes out as 1024 and then 476, and the third call copies 0 and returns false to
         // end the stream.
         int toCopy = Math.min(this.data.length - this.offset, buffer.capacity());
         buffer.put(this.data, this.offset, toCopy);
         this.offset += toCopy;
         bytesRead.set(toCopy);
         return toCopy > 0;
      } else {
         return false;
      }
   }

   @Override
   public void cancel() {
      // Removing the request stops the tracker from delivering a result for it.
      if (this.requestId != -1) {
         this.bridge.remove(this.requestId);
         this.requestId = -1;
      }

      this.callback = null;
   }

   long getStartTime() {
      return this.startTime;
   }
}
