/*
 * Serializes a core response to JSON with the injected Gson and sends the text to either the
 * frontend channel or the Rust launcher sender, chosen by the launcher type; one shared instance
 * serves all callers.
 */
package net.selvotro.feather;

import com.google.gson.Gson;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class MessageDispatcher {

  private final Gson gson;
  private final StringConsumer frontendSender;
  private final StringConsumer rustLauncherSender;

  @Inject
  MessageDispatcher(
      @FeatherModule2.GsonBinding final Gson gson,
      final FeatherChannel frontendSender,
      final RustLauncherSender rustLauncherSender) {
    this.gson = gson;
    this.frontendSender = frontendSender;
    this.rustLauncherSender = rustLauncherSender;
  }

  public void dispatch(
      final @NotNull CoreResponse response, final @NotNull LauncherType launcherType) {
    // Serialization happens once before routing, so both targets receive the same JSON form.
    var json = this.gson.toJson(response);

    switch (launcherType) {
      case FRONTEND -> this.frontendSender.accept(json);
      case RUST_LAUNCHER -> this.rustLauncherSender.accept(json);
    }
  }
}
