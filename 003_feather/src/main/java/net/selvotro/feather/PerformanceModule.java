package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
@ModuleDefinition(
    category = ModuleType.PERFORMANCE_OPTIONS,
    info =
    @ModuleInfo2(
        name = "feather.modulename.performance",
        iconUrl = "https://assets.cdn.example/game/sidebar/performance.svg",
        description = "feather.moduledescription.performance",
        tags = {},
        entry = @ModuleInfo2.ModuleInfoEntry(
            name = "Performance",
            order = @FieldOrder(index = 2)
        )
    )
)
public class PerformanceModule extends Module<PerformanceModule.PerformanceSettings> {

  // Resolved lazily, so NametagModule is only obtained once the setting actually changes.
  private final Provider2<NametagModule> lightingService = ComponentRegistry2.lazyProvider(NametagModule.class);
  private boolean cachedNametagState;

  @Override
  public void loadState() {
    // Remembers the loaded value, so onUpdate reacts only to later changes.
    this.cachedNametagState = this.settings.nametagOptimization;
  }

  @Override
  public void onUpdate() {
    // Only a change since the last check rebuilds the renderer; repeated updates with the same
    // value do nothing.
    if (this.cachedNametagState != this.settings.nametagOptimization) {
      this.lightingService.provide().initRenderer(this.settings.nametagOptimization);
      // Updated after the call, so if initRenderer throws the next update tries again.
      this.cachedNametagState = this.settings.nametagOptimization;
    }
  }

  public static final class PerformanceSettings extends ModuleConfig2 {

    @FieldOrder(index = 0)
    public ModInfo renderingSettings = new ModInfo(
        "feather.titles.renderingsettings"
    );

    @ConfigOption(
        key = "bufferImprovements",
        translationKey = "feather.modules.performance.bufferImprovements",
        defaultValue = "true",
        order = @FieldOrder(index = 1)
    )
    public boolean bufferImprovements;

    @ConfigOption(
        key = "lightTextureImprovements",
        translationKey = "feather.modules.performance.lightTextureImprovements",
        defaultValue = "true",
        order = @FieldOrder(index = 2)
    )
    public boolean lightTextureImprovements;

    /**
     * isEnabled and isConfigurable below return fixed values whatever this flag holds: always
     * enabled and never configurable.
     */
    public final boolean disabledFlag = false;

    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isConfigurable() {
      return false;
    }

    @ConfigOption(
        key = "nametagOptimization",
        translationKey = "feather.modules.performance.nametagOptimization",
        defaultValue = "true",
        order = @FieldOrder(index = 4)
    )
    public boolean nametagOptimization;
  }
}
