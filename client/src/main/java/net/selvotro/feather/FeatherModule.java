/*
 * Sets up dependency injection for the client's message handling and JSON. configure gathers the
 * listed handler classes into one injected set and routes ThemeService2 to ThemeAssetsProvider.
 * provideSettings picks which service backs GameConnection, and provideGson builds one shared Gson
 * with exclusion strategies and custom type adapters. That Gson reaches only injection points
 * marked with GsonQualifier, so code that relies on its adapters must request it with that
 * qualifier.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;

import net.selvotro.vendor.com.google.inject.Provider;
import net.selvotro.vendor.com.google.inject.Provides;
import net.selvotro.vendor.com.google.inject.TypeLiteral;
import net.selvotro.vendor.com.google.inject.multibindings.Multibinder;
import net.selvotro.vendor.javax.inject.Qualifier;
import net.selvotro.vendor.javax.inject.Singleton;

public class FeatherModule extends GuiceServices.InjectionListenerModule {

  @Override
  protected void configure() {
    // Every message handler bound here joins one injected Set<MessageHandler<?, ?, ?>>; a handler
    // not listed here is never part of that set.
    Multibinder<MessageHandler<?, ?, ?>> binder = Multibinder
        .newSetBinder(binder(), new TypeLiteral<MessageHandler<?, ?, ?>>() {
        });
    // Multibinder keeps binding order, so handlers come out of the set in the order of these
    // lines. Each entry links to a class rather than an instance, so sharing follows the class's
    // own scope annotation. SidebarResetHandler is marked @Singleton, so the set and any direct
    // injection of that class receive the same object.
    binder.addBinding().to(ReadyMessageHandler.class);
    binder.addBinding().to(KeyRecorder.class);
    binder.addBinding().to(PageUpdateHandler.class);
    binder.addBinding().to(PressButtonListener.class);
    binder.addBinding().to(UpdateClientPreferencesHandler.class);
    binder.addBinding().to(CreateModProfileAction.class);
    binder.addBinding().to(DeleteModProfileHandler.class);
    binder.addBinding().to(ModProfileRenameHandler.class);
    binder.addBinding().to(CloneModProfileHandler.class);
    binder.addBinding().to(ModProfileSelectAction.class);
    binder.addBinding().to(SaveModOrderHandler.class);
    binder.addBinding().to(LunarProfileListHandler.class);
    binder.addBinding().to(LunarProfileImportHandler.class);
    binder.addBinding().to(BadlionProfileListSender.class);
    binder.addBinding().to(ImportProfileHandler.class);
    binder.addBinding().to(ModPresetListHandler.class);
    binder.addBinding().to(ModulePresetsApplier.class);
    binder.addBinding().to(ModPresetsRequestHandler.class);
    binder.addBinding().to(ResetModPositionsHandler.class);
    binder.addBinding().to(ResetModSettingsHandler.class);
    binder.addBinding().to(UpdateModSettingsHandler.class);
    binder.addBinding().to(ModInstallAction.class);
    binder.addBinding().to(RenderModHandler.class);
    binder.addBinding().to(RemoveRenderModHandler.class);
    binder.addBinding().to(CosmeticPreviewHandler.class);
    binder.addBinding().to(RemoveRenderPlayerHandler.class);
    binder.addBinding().to(SidebarResetHandler.class);
    binder.addBinding().to(UpdateSidebarSettingsHandler.class);
    binder.addBinding().to(DoHudSelectionHandler.class);
    binder.addBinding().to(CloseChatOverlayHandler.class);
    binder.addBinding().to(ChangeStatusHandler.class);
    binder.addBinding().to(MessageReceivedHandler.class);
    binder.addBinding().to(PlayerLocationUpdateHandler.class);
    binder.addBinding().to(PlayerStatusUpdateHandler.class);
    binder.addBinding().to(ShareModProfileHandler.class);
    binder.addBinding().to(DownloadModProfileListener.class);
    binder.addBinding().to(OpenLinkHandler.class);
    binder.addBinding().to(CopyClipboardHandler.class);
    binder.addBinding().to(UpdateVisibleSectionHandler.class);
    binder.addBinding().to(PlayClickSoundHandler.class);
    binder.addBinding().to(JoinServerHandler.class);
    binder.addBinding().to(OpenTitleScreenHandler.class);
    binder.addBinding().to(NavigateMessageHandler.class);
    binder.addBinding().to(DeleteScreenshotHandler.class);
    binder.addBinding().to(ScreenshotListHandler.class);
    binder.addBinding().to(UpdateFavoriteScreenshotHandler.class);
    binder.addBinding().to(ScreenshotUploadHandler.class);
    binder.addBinding().to(CopyScreenshotHandler.class);
    binder.addBinding().to(UpdateResourcePacksHandler.class);
    binder.addBinding().to(DownloadResourcePackHandler.class);
    binder.addBinding().to(RemoveResourcePackHandler.class);
    binder.addBinding().to(UpdateShaderPacksHandler.class);
    binder.addBinding().to(DownloadShaderPackHandler.class);
    binder.addBinding().to(RemoveShaderPackHandler.class);
    binder.addBinding().to(TitleScreenHandler.SaveViewedNewsHandler.class);
    binder.addBinding().to(AddServerHandler.class);
    binder.addBinding().to(CosmeticPreviewHandler2.class);
    binder.addBinding().to(RemoveRenderGameItemHandler.class);
    binder.addBinding().to(SetFriendsHandler.class);
    binder.addBinding().to(WorldSettingsUpdateHandler.class);
    binder.addBinding().to(RemoveWhitelistHandler.class);
    binder.addBinding().to(AddWhitelistHandler.class);
    binder.addBinding().to(DisconnectHandler.class);
    binder.addBinding().to(ThemeChangeHandler.class);
    // This binding is separate from the handler set. It gives no scope, so whether ThemeService2
    // injections share one object depends on how ThemeAssetsProvider itself is scoped.
    bind(ThemeService2.class).to(ThemeAssetsProvider.class);
  }

  /**
   * Guice matches provider methods by return type and qualifier, not by method name. This
   * unqualified method therefore serves every plain GameConnection injection, and both
   * ThemeService and LocalThemeService must be assignable to GameConnection for the ternary to
   * compile.
   */
  @Provides
  @Singleton
  public GameConnection provideSettings(Provider<ThemeService> launcher,
      Provider<LocalThemeService> local) {
    // Decided once from system properties: the local service in standalone mode, otherwise the
    // launcher one. As a singleton, later property changes have no effect, and only the chosen
    // provider is invoked.
    return ThemeSyncService.isStandalone(System::getProperty) ? local.get() : launcher.get();
  }

  @Provides
  @Singleton
  @GsonQualifier
  public Gson provideGson() {
    // The exclusion strategies apply only when serializing; deserialization ignores them. Maps
    // with non-primitive keys are written as arrays of key/value pairs instead of using the key's
    // toString, and characters such as <, > and & stay literal. Gson consults registered adapters
    // and factories latest first, so the exact-type adapters registered after
    // SelectionAdapterFactory win for their own types.
    return new GsonBuilder()
        .addSerializationExclusionStrategy(new ModDescriptorExclusionStrategy())
        .addSerializationExclusionStrategy(new OverlayElementExclusionStrategy())
        .addSerializationExclusionStrategy(new ModuleExclusionStrategy())
        .enableComplexMapKeySerialization()
        .disableHtmlEscaping()
        .setFieldNamingStrategy(new ValueRespectingFieldNamingStrategy())
        .registerTypeAdapterFactory(new ImmutableTypeAdapterFactory())
        .registerTypeAdapterFactory(new ReactivePropertyAdapterFactory())
        .registerTypeAdapter(Color.class, new ColorTypeAdapter())
        .registerTypeAdapter(ColorSetting.class, new ChromaColorTypeAdapter())
        .registerTypeAdapter(InetSocketAddress.class, new InetSocketAddressAdapter())
        .registerTypeAdapter(byte[].class, new ByteArrayTypeAdapter())
        .registerTypeAdapter(KeyCombo.class, new KeyBindTypeAdapter())
        .registerTypeAdapter(HeaderSelection.class, new SelectionAdapters.NamedItemTypeAdapter())
        .registerTypeAdapterFactory(new SelectionAdapters.SelectionAdapterFactory())
        .registerTypeAdapter(HudTarget.class, new SelectionAdapters.SlugTypeAdapter())
        .registerTypeAdapter(ChoiceSelection.Choice.class, new SelectionTypeAdapter())
        .registerTypeAdapter(CustomMenu.class, new CustomMenuTypeAdapter())
        .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter())
        .registerTypeAdapter(ThemeMessage.class, new ThemeMessage.Serializer())
        .create();
  }

  /**
   * RUNTIME retention is required so the injector can read the qualifier reflectively.
   */
  @Qualifier
  @Retention(RetentionPolicy.RUNTIME)
  public @interface GsonQualifier {

  }
}
