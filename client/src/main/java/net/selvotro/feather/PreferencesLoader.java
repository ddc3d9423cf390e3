/*
 * Gathers the client's preferences from three sources and sends them to the frontend as one
 * ClientSettings message. sendPreferences takes the color-picker and mod-menu preferences from the
 * preferences holder, the militaryTime and hideServerEvents flags from the core module's config,
 * and the version label from the preferences data service. It then sends the bundle through
 * MessageSender.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

@Singleton
class PreferencesLoader {

  private final class_310 minecraft;
  /**
   * CoreModule and PreferencesDataService are injected as providers and resolved only when
   * sendPreferences runs.
   */
  private final Provider<CoreModule> coreProvider;
  private final ModuleRegistry2 moduleHolder;
  private final MessageSender messagingHandler;
  private final String gitHash;
  private final ClientPreferencesHandler clientPreferencesHandler;
  private final Provider<PreferencesDataService> preferencesData;

  @Inject
  PreferencesLoader(
    class_310 minecraft,
    Provider<CoreModule> core,
    ModuleRegistry2 moduleHolder,
    MessageSender messagingHandler,
    @FeatherPathModule.AssetVersion String gitHash,
    ClientPreferencesHandler clientPreferencesHandler,
    Provider<PreferencesDataService> preferencesData
  ) {
    this.minecraft = minecraft;
    this.coreProvider = core;
    this.moduleHolder = moduleHolder;
    this.messagingHandler = messagingHandler;
    this.gitHash = gitHash;
    this.clientPreferencesHandler = clientPreferencesHandler;
    this.preferencesData = preferencesData;
  }

  /**
   * Values are read fresh on each call, so calling again after a config change sends the updated
   * flags. The core config is fetched twice through the provider, once for each flag.
   */
  public void sendPreferences() {
    ClientPreferences holder = this.clientPreferencesHandler.getPreferencesHolder();
    boolean militaryTime = this.coreProvider.get().getConfig().militaryTime;
    boolean hideServerEvents = this.coreProvider.get().getConfig().hideServerEvents;
    String version = this.preferencesData.get().getVersionLabel();
    ClientSettings loadClientPreferences = new ClientSettings(
      holder.getColorPickerPreferences(),
      holder.getModMenuPreferences(), militaryTime,
      version,
      hideServerEvents);
    this.messagingHandler.sendToFrontend(loadClientPreferences);
  }
}
