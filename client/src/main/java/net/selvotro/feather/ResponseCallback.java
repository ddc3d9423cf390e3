/*
 * Callback that receives either a stream source on success or an error message.
 */
package net.selvotro.feather;

public interface ResponseCallback {
  void onResponse(StreamSource streamSource);

  void onError(String errorMessage);
}
