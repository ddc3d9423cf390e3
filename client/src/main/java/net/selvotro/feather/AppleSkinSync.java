/*
 * When the AppleSkin mod is absent, this registers two server-to-client channel handlers. Each
 * handler reads one float from its packet and passes it to the saturation HUD module's tracker, as
 * saturation or as exhaustion depending on the channel. When AppleSkin is loaded, nothing is
 * registered and one info line is logged.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.Logger;

public final class AppleSkinSync {
  private static final Logger LOG = LoggerFactory2.createAllLevelLogger("AppleSkinSync");

  private static final String SATURATION_CHANNEL = "appleskin:saturation";
  private static final String EXHAUSTION_CHANNEL = "appleskin:exhaustion";
  /**
   * The HUD module is looked up lazily, so applyUpdate can find no module; it then drops the
   * packet.
   */
  private static final ValueHolder<SaturationHud> MODULE_PROVIDER =
      ModuleRegistry2.lazy(SaturationHud.class);

  private AppleSkinSync() {
  }

  public static void register(final ChannelRegistration.ChannelRegistrar channelRegistrar) {
    if (isAppleSkinLoaded()) {
      LOG.info("AppleSkin is installed and receives its own sync");

      return;
    }

    channelRegistrar.addS2C(SATURATION_CHANNEL, (Consumer<ByteBuf>) buffer -> applyUpdate(buffer, true));
    channelRegistrar.addS2C(EXHAUSTION_CHANNEL, (Consumer<ByteBuf>) buffer -> applyUpdate(buffer, false));
  }

  private static void applyUpdate(final ByteBuf buffer, final boolean saturation) {
    SaturationHud module = MODULE_PROVIDER.getValue();
    // Packets shorter than four bytes are ignored instead of letting readFloat throw, and any
    // bytes after the float are left unread.
    if (module == null || buffer.readableBytes() < Float.BYTES) {
      return;
    }

    float value = buffer.readFloat();
    if (saturation) {
      module.getSaturationTracker().setHostSaturation(value);
    } else {
      module.getSaturationTracker().setHostExhaustion(value);
    }
  }

  private static boolean isAppleSkinLoaded() {
    return FabricLoader.getInstance().isModLoaded("appleskin");
  }
}
