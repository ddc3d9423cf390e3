/*
 * HUD module that shows the address of the server being played on, optionally with the server's
 * icon and the total time spent there. Play time per address is read from a JSON file when the
 * module is built, increased by each finished session and written back straight away. An
 * end-of-tick listener refreshes the icon, records the session when play stops and rebuilds the
 * time text, while the inner HUD element only reads fields kept by this outer class. onReload must
 * run before any time is formatted, because it builds the pattern that formatTime uses.
 */
package net.selvotro.feather;

import com.google.common.hash.Hashing;
import com.google.common.reflect.TypeToken;

import java.io.File;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.selvotro.feather.mixin.core.TextureManagerAccessor;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_642;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
@ThemeBinding(primaryType = ModuleType.SERVER_ADDRESS, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.serveraddress", iconUrl = "https://assets.site.example/assets/game/mods/serveraddress.svg", description = "wish.moduledescription.serveraddress", sides = Module.Category.HUD))
@HudModule(
   hudElements = @ModuleInfo3(
   moduleClass = ServerAddressModule.ServerAddressHudElement.class
)
)
public class ServerAddressModule extends HudModule2<ServerAddressModule.ServerAddressSettings> {
   /**
    * Fallback shown while the server's icon texture is not registered, and always shown in the
    * layout editor preview.
    */
   public static final class_2960 unknownServerIcon = Identifiers.minecraftId("textures/misc/unknown_server.png");
   /**
    * Pads to at least two digits, e.g. 5 becomes "05"; values of 100 or more keep all their
    * digits.
    */
   private static final DecimalFormat twoDigitFormat = new DecimalFormat("00");
   final class_310 minecraft;
   /**
    * Read by the HUD element; stays null until a server has been seen and keeps the last address
    * after play stops.
    */
   String currentServerAddress;
   private class_2960 iconLocation;
   @Nullable
   private Object iconData;
   /**
    * Tick of the last icon upload, compared with tickCounter to space out retries.
    */
   private int lastIconUpdateTick;
   /**
    * Re-uploads of the same icon data so far, capped at 3 for each new icon.
    */
   private int iconRetryCount;
   /**
    * Limits the ping for missing icon data to once per address.
    */
   private boolean iconFetchRequested;
   private int tickCounter;
   /**
    * Value of TaskScheduler.getElapsedSeconds when the current session started or was last
    * recorded.
    */
   private long sessionStartTime = 0L;
   private boolean inGame = false;
   /**
    * Address to total seconds played there, as stored in the JSON file.
    */
   private final Map<String, Long> playTimes;
   private String timeFormatPattern;
   @NotNull
   private final File playTimeFile;
   String zeroTimeText = "";
   String playTimeText = "";

   @Override
   public void onReload() {
      // The pattern has to be rebuilt before the zero text is formatted with it.
      this.updateTimeFormat();
      this.zeroTimeText = this.formatTime(0L);
      OverlayElement2.invalidateModule(this);
   }

   private void updateTimeFormat() {
      // Placeholders are {0} hours, {1} minutes and {2} seconds; with both flags on the pattern is
      // "{0} : {1} : {2}", with both off just "{1}".
      String format = "{1}";
      if (this.settings.showHours) {
         format = "{0} : " + format;
      }

      if (this.settings.showSeconds) {
         format = format + " : {2}";
      }

      this.timeFormatPattern = format;
   }

   @Inject
   ServerAddressModule(class_310 minecraft, @FeatherPathModule.MiscDir Path miscPath) {
      this.playTimeFile = miscPath.resolve("server_playtime.json").toFile();
      this.minecraft = minecraft;
      HashMap<String, Long> playTimesTemp;
      // Any read error, or a file with no content, leaves an empty map, and the next save writes
      // that map over the file.
      try {
         FileSource playtimeResource = Sources.fromFile(this.playTimeFile);
         playTimesTemp = (HashMap)playtimeResource.read(new TypeToken<HashMap<String, Long>>() {
         }.getType());
         if (playTimesTemp == null) {
            playTimesTemp = new HashMap();
         }

         playtimeResource.close();
      } catch (Exception ignored) {
         playTimesTemp = new HashMap();
      }

      this.playTimes = playTimesTemp;
   }

   @Override
   public void initialize() {
      TickEvents.TICK_LISTENERS.register((tickPhase) -> {
         // Runs once per tick, on the non-START phase only.
         if (tickPhase != TickEvents.Phase.START) {
            this.updateServerIcon();
            ServerUtils.shutdown();
            boolean currentlyInGame = this.minecraft.method_1558() != null;
            // Recorded on the tick where play stops; if the leave event below already recorded,
            // this adds only the few seconds in between, because each record moves the start to
            // now.
            if (this.inGame && !currentlyInGame) {
               this.recordSessionPlayTime();
            }

            this.inGame = currentlyInGame;
            if (currentlyInGame) {
               this.updatePlayTimeText();
            }

         }
      });
      LoginListener.EVENT.register((player, hostname, port) -> {
         // Each login restarts the session clock, dropping any time not yet recorded.
         this.sessionStartTime = TaskScheduler.getElapsedSeconds();
      });
      PlayerHandlerListener.leaveEvent.register((player, handler) -> {
         // Ignores leave events for any player other than this client's own, compared by identity
         // with field_1724.
         if (player != this.minecraft.field_1724) {
            return;
         }
         this.recordSessionPlayTime();
      });
   }

   /**
    * For 3725 seconds: seconds 5, hours 1, and minutes 2 with showHours or 62 without, giving "01
    * : 02 : 05" or "62 : 05" when seconds are shown.
    */
   private String formatTime(long elapsed) {
      long seconds = elapsed % 60L;
      long minutes = this.settings.showHours ? elapsed % 3600L / 60L : elapsed / 60L;
      long hours = elapsed / 3600L;
      return MessageFormat.format(this.timeFormatPattern, twoDigitFormat.format(hours), twoDigitFormat.format(minutes), twoDigitFormat.format(seconds));
   }

   private void savePlayTimes() {
      // Write failures are dropped silently; the totals stay in memory and are written with the
      // next record.
      try {
         Sources.fromFile(this.playTimeFile).writeJson(this.playTimes);
      } catch (Exception ignored) {
      }

   }

   private void recordSessionPlayTime() {
      long now = TaskScheduler.getElapsedSeconds();
      // Time since the last start or record is added to this address's total, and the start moves
      // to now, so the same seconds are never counted twice.
      long currentPlaytime = now - this.sessionStartTime;
      this.sessionStartTime = now;
      this.playTimes.put(this.currentServerAddress, currentPlaytime + this.playTimes.getOrDefault(this.currentServerAddress, 0L));
      this.savePlayTimes();
   }

   private void updatePlayTimeText() {
      // The live total is the stored total plus the running session, so the text keeps counting
      // without touching the file.
      long currentPlaytime = TaskScheduler.getElapsedSeconds() - this.sessionStartTime;
      this.playTimeText = this.formatTime(currentPlaytime + this.playTimes.getOrDefault(this.currentServerAddress, 0L));
   }

   private static class_2960 iconForServerAddress(String serverAddress) {
      // SHA-1 of the address's chars gives one stable texture id per address.
      return Identifiers.wishIdentifier("server_address/" + String.valueOf(Hashing.sha1().hashUnencodedChars(serverAddress)));
   }

   class_2960 getDisplayIcon() {
      class_2960 icon = this.iconLocation;
      // Falls back unless the texture manager already holds a texture under that id.
      return icon != null && this.hasLoadedTexture(icon) ? icon : unknownServerIcon;
   }

   private boolean hasLoadedTexture(class_2960 textureLocation) {
      return ((TextureManagerAccessor)this.minecraft.method_1531()).getByPath().containsKey(textureLocation);
   }

   private static byte[] readServerIconData(class_642 serverData) {
      return serverData.method_49306();
   }

   public void updateServerIcon() {
      // Counts every call, i.e. every tick, for the retry spacing below.
      ++this.tickCounter;
      class_642 currentServer = this.minecraft.method_1558();
      if (currentServer != null) {
         // On an address change the icon id is recomputed (none for an empty address) and all
         // fetch and retry state starts over.
         if (this.currentServerAddress == null || !this.currentServerAddress.equals(currentServer.field_3761)) {
            this.currentServerAddress = currentServer.field_3761;
            this.iconLocation = this.currentServerAddress != null && !this.currentServerAddress.isEmpty() ? iconForServerAddress(this.currentServerAddress) : null;
            this.iconData = null;
            this.iconRetryCount = 0;
            this.iconFetchRequested = false;
         }

         if (this.iconLocation != null) {
            Object data = readServerIconData(currentServer);
            if (data == null) {
               // No icon bytes yet, so the server is pinged once per address to get them.
               if (!this.iconFetchRequested) {
                  this.iconFetchRequested = true;
                  ServerUtils.pingServer(currentServer, () -> {
                  });
               }

            } else {
               // an equal icon in a new array counts as unchanged
               if (data != this.iconData && Objects.deepEquals(data, this.iconData)) {
                  // Adopting the equal array makes the identity check below treat it as unchanged.
                  this.iconData = data;
               }

               boolean newIcon = data != this.iconData;
               // Re-uploads the same bytes at most 3 times, at least 100 ticks apart, while the
               // texture is still missing; e.g. after an upload at tick 50 that stays missing,
               // retries come at tick 150 or later, then 250, then 350.
               boolean retry = !newIcon && this.iconRetryCount < 3 && this.tickCounter - this.lastIconUpdateTick >= 100 && !this.hasLoadedTexture(this.iconLocation);
               if (newIcon || retry) {
                  // New data restarts the retry count; a retry increments it.
                  this.iconRetryCount = newIcon ? 0 : this.iconRetryCount + 1;
                  this.iconData = data;
                  this.lastIconUpdateTick = this.tickCounter;
                  ServerUtils.setIconFromBytes(this.iconLocation, (byte[])data);
               }

            }
         }
      }
   }

   /**
    * HUD element for the module; every value it shows comes from the outer module's fields.
    */
   public class ServerAddressHudElement extends OverlayElement2 {
      private final LazyInjected<CoreModule> playTimeCache = LazyInjected.of(CoreModule.class);
      @Nullable
      private class_2960 lastIcon;
      private boolean lastIconLoaded;
      private long iconChangeCount;

      @Override
      public int getPriority() {
         return 2;
      }

      @Override
      public boolean isTextVisible() {
         return ServerAddressModule.this.minecraft.method_1558() != null;
      }

      @Override
      public boolean hasIcon() {
         return ServerAddressModule.this.settings.showIcon;
      }

      @Override
      public long getOwnCost() {
         // Without an icon the cost is just the version; with one, a counter grows whenever the
         // shown icon or its loaded state changes, so the returned value changes along with the
         // icon.
         if (!this.hasIcon()) {
            return this.getVersion();
         } else {
            class_2960 icon = ServerAddressModule.this.getDisplayIcon();
            // Anything other than the fallback counts as loaded.
            boolean loaded = icon != ServerAddressModule.unknownServerIcon;
            if (icon != this.lastIcon || loaded != this.lastIconLoaded) {
               this.lastIcon = icon;
               this.lastIconLoaded = loaded;
               ++this.iconChangeCount;
            }

            return this.getVersion() + this.iconChangeCount;
         }
      }

      @Override
      public Object getValue() {
         // Address, then two spaces and the play time text when play time is shown.
         return ServerAddressModule.this.currentServerAddress + (ServerAddressModule.this.settings.showPlayTime ? "  " + ServerAddressModule.this.playTimeText : "");
      }

      @Override
      public String getPlaceholder() {
         // Sample text with a placeholder domain, bracketed in BRACKETS display mode, plus the
         // zero time when play time is shown.
         return (this.backgroundConfig().displayMode == DisplayMode.BRACKETS ? "[site.example]" : "site.example") + (ServerAddressModule.this.settings.showPlayTime ? "  " + ServerAddressModule.this.zeroTimeText : "");
      }

      @Override
      public boolean isReversed() {
         return false;
      }

      @Override
      public int getIconHeight() {
         return this.textHeight * 3;
      }

      private int getIconSize() {
         // Larger of the element height minus 4 and three text heights; e.g. height 20 and text
         // height 9 give max(16, 27) = 27.
         return Math.max(this.getHeight() - 4, this.getIconHeight());
      }

      @Override
      public int getIconLeftGap() {
         return this.getIconSize();
      }

      @Override
      public int getIconRightGap() {
         return 2;
      }

      @Override
      public void renderExtra(GuiContext guiContext, OverlayType layer) {
         // The layout editor layer always draws the fallback icon.
         boolean mock = layer == OverlayType.MOD_LAYOUT;
         int size = this.getIconSize();
         int x = (int)this.prefixStartX;
         // Centres the icon vertically on the element's centre line.
         int y = (int)this.centerY - size / 2;
         this.playTimeCache.get().getCornerRadius(size);
         BoxStyle iconStyle = BoxStyle.BoxStyleBuilder.obtain().setBackground(TextureView.fromTextureTinted(mock ? ServerAddressModule.unknownServerIcon : ServerAddressModule.this.getDisplayIcon(), -1)).build();
         guiContext.getSceneCollector().submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, guiContext.createTransform(), x, y, 0.0F, x + size, y + size, iconStyle));
      }

      @Override
      protected void renderAdapter(LabelElement adapter) {
         if (!this.hasIcon()) {
            // Clears any icon the adapter held while icons are turned off.
            adapter.setIcon(null, 0.0F, 0.0F, 0.0F, 0.0F);
         } else {
            int size = this.getIconSize();
            int x = (int)this.prefixStartX;
            int y = (int)this.centerY - size / 2;
            class_2960 icon = ServerAddressModule.this.getDisplayIcon();
            adapter.setIcon(icon, x, y, x + size, y + size);
         }
      }

      @Override
      public HudBackgroundConfig backgroundConfig() {
         return ServerAddressModule.this.settings.backgroundStyle;
      }

      @Override
      public AnchoredPosition getConfig() {
         return this.backgroundConfig();
      }
   }

   /**
    * Settings read by the module; the hours and seconds options apply only while play time is
    * shown.
    */
   public static class ServerAddressSettings extends ModuleConfig {
      @Order(
         value = 0
      )
      public ModDescriptor generalOptions = new ModDescriptor("wish.titles.generaloptions");
      @SettingInfo(
         key = "showIcon",
         translationKey = "wish.modules.serveraddress.showIcon",
         defaultValue = "true",
         order = @Order(
   value = 1
)
      )
      public boolean showIcon;
      @SettingInfo(
         key = "showPlayTime",
         translationKey = "wish.modules.serveraddress.showPlayTime",
         defaultValue = "false",
         order = @Order(
   value = 2
)
      )
      public boolean showPlayTime;
      @SettingInfo(
         key = "showHours",
         translationKey = "wish.modules.serveraddress.showHours",
         defaultValue = "true",
         order = @Order(
   value = 3
),
         dependsOn = @Dependency(
   key = "showPlayTime"
)
      )
      public boolean showHours;
      @SettingInfo(
         key = "showSeconds",
         translationKey = "wish.modules.serveraddress.showSeconds",
         defaultValue = "true",
         order = @Order(
   value = 4
),
         dependsOn = @Dependency(
   key = "showPlayTime"
)
      )
      public boolean showSeconds;
      @ConfigOption(
         order = @Order(
   value = 10
)
      )
      @HudPosition
      @SettingOverrides(
         overrides = {@SettingOverride(
   key = "backgroundType",
   defaultValue = "dynamic"
), @SettingOverride(
   key = "backgroundWidth",
   defaultValue = "94",
   max = 200
), @SettingOverride(
   key = "horizontalPadding",
   defaultValue = "2",
   max = 25
), @SettingOverride(
   key = "verticalPadding",
   defaultValue = "2",
   max = 25
)}
      )
      public HudBackgroundConfig backgroundStyle;
   }
}
