/*
 * Registers the client's action handlers with Guice and supplies the shared JSON serializer.
 * configure() adds each listed ActionHandler class to one multibound set, so any code that injects
 * Set<ActionHandler<?, ?, ?>> receives one element for each binding. Guice builds each element
 * through the injector, so every handler gets its own dependencies injected. provideGson() builds
 * a single Gson per injector. Injection points must carry @GsonQualifier to receive it, because
 * this module binds no unqualified Gson. To add a handler, add one addBinding line here; a handler
 * class that is not listed never reaches the set.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;

import net.selvotro.vendor.com.google.inject.AbstractModule;
import net.selvotro.vendor.com.google.inject.Provides;
import net.selvotro.vendor.com.google.inject.TypeLiteral;
import net.selvotro.vendor.com.google.inject.multibindings.Multibinder;
import net.selvotro.vendor.javax.inject.Qualifier;
import net.selvotro.vendor.javax.inject.Singleton;

public class FeatherModule2 extends AbstractModule {

  @Override
  protected void configure() {
    // The anonymous TypeLiteral subclass keeps the full generic type, which erasure would
    // otherwise lose, so the set's key is Set<ActionHandler<?, ?, ?>> and not a raw Set.
    Multibinder<ActionHandler<?, ?, ?>> multibinder =
        Multibinder.newSetBinder(binder(), new TypeLiteral<ActionHandler<?, ?, ?>>() {
        });

    // Each addBinding().to(X) contributes one element. An unscoped handler class gets a new
    // instance each time the set is provided; a scoped one follows its own scope.
    multibinder.addBinding().to(ReadyForMessagesHandler.class);

    multibinder.addBinding().to(KeybindRecordHandler.class);
    multibinder.addBinding().to(PageUpdateHandler.class);
    multibinder.addBinding().to(PauseMenuButtonHandler.class);
    multibinder.addBinding().to(PreferencesUpdateHandler.class);
    multibinder.addBinding().to(CreateModProfileHandler.class);
    multibinder.addBinding().to(DeleteModProfileHandler.class);
    multibinder.addBinding().to(RenameModProfileHandler.class);
    multibinder.addBinding().to(CloneModProfileHandler.class);
    multibinder.addBinding().to(ToggleModHandler.class);
    multibinder.addBinding().to(SaveModOrderingHandler.class);
    multibinder.addBinding().to(ResetModPositionsHandler.class);
    multibinder.addBinding().to(ResetModSettingsHandler.class);
    multibinder.addBinding().to(UpdateModSettingsHandler.class);
    multibinder.addBinding().to(RenderModHandler.class);
    multibinder.addBinding().to(RemoveRenderModHandler.class);
    multibinder.addBinding().to(PlayerRenderHandler.class);
    multibinder.addBinding().to(PlayerRenderRemoveHandler.class);

    multibinder.addBinding().to(ResetSidebarSettingsHandler.class);
    multibinder.addBinding().to(UpdateSidebarSettingsHandler.class);
    multibinder.addBinding().to(DoHudSelectionHandler.class);
    multibinder.addBinding().to(CloseChatOverlayHandler.class);

    multibinder.addBinding().to(StatusChangeHandler.class);
    multibinder.addBinding().to(MessageReceivedHandler.class);
    multibinder.addBinding().to(PlayerLocationUpdateHandler.class);
    multibinder.addBinding().to(PlayerStatusHandler.class);
    multibinder.addBinding().to(ShareModProfileHandler.class);
    multibinder.addBinding().to(DownloadModProfileHandler.class);
    multibinder.addBinding().to(OpenLinkHandler.class);
    multibinder.addBinding().to(CopyClipboardHandler.class);

    multibinder.addBinding().to(UpdateVisibleSectionHandler.class);
    multibinder.addBinding().to(PlayClickSoundAction.class);
    multibinder.addBinding().to(JoinServerHandler.class);
    multibinder.addBinding().to(DeleteScreenshotHandler.class);
    multibinder.addBinding().to(ListScreenshotsHandler.class);
    multibinder.addBinding().to(UpdateFavoriteScreenshotHandler.class);
    multibinder.addBinding().to(UploadScreenshotHandler.class);
    multibinder.addBinding().to(CopyScreenshotHandler.class);
    multibinder.addBinding().to(UpdateResourcePacksHandler.class);
    multibinder.addBinding().to(DownloadResourcePackHandler.class);
    multibinder.addBinding().to(RemoveResourcePackHandler.class);
    multibinder.addBinding().to(UpdateShaderPacksHandler.class);
    multibinder.addBinding().to(DownloadShaderPackHandler.class);
    multibinder.addBinding().to(RemoveShaderPackHandler.class);

    // The handler named here is a class nested inside News.
    multibinder.addBinding().to(News.SaveViewedNewsHandler.class);
    multibinder.addBinding().to(AddServerHandler.class);
    multibinder.addBinding().to(ItemRenderHandler.class);
    multibinder.addBinding().to(RemoveGameItemHandler.class);
    multibinder.addBinding().to(SetFeatherFriendsHandler.class);
    multibinder.addBinding().to(WorldSettingsUpdateHandler.class);
    multibinder.addBinding().to(RemoveWhitelistHandler.class);
    multibinder.addBinding().to(AddWhitelistHandler.class);
  }

  @Provides
  @Singleton
  @GsonQualifier
  public Gson provideGson() {
    // The two exclusion strategies apply only when writing JSON, so fields they exclude are still
    // filled when reading. Complex map key serialization writes maps whose keys are not primitives
    // or strings as arrays of [key, value] pairs instead of calling key.toString(). With HTML
    // escaping off, characters such as < > & = appear literally in the output. registerTypeAdapter
    // matches only the exact class given, not its subclasses. The registered factory can claim any
    // type it chooses to handle.
    return new GsonBuilder()
        .addSerializationExclusionStrategy(new GsonExclusionStrategy())
        .addSerializationExclusionStrategy(new SessionExclusionStrategy())
        .enableComplexMapKeySerialization()
        .disableHtmlEscaping()
        .setFieldNamingStrategy(new AnnotationFieldNamingStrategy())
        .registerTypeAdapterFactory(new ModTypeAdapterFactory())
        .registerTypeAdapter(Color.class, new ColorTypeAdapter())
        .registerTypeAdapter(ColorSetting.class, new ChromaColorTypeAdapter())
        .registerTypeAdapter(InetSocketAddress.class, new InetSocketAddressAdapter())
        .registerTypeAdapter(byte[].class, new ByteArrayAdapter())
        .registerTypeAdapter(KeyCombination.class, new KeySetTypeAdapter())
        .registerTypeAdapter(Category.class, new JsonAdapters.CategoryAdapter())
        .registerTypeAdapter(MainMenuEntry.class, new JsonAdapters.SectionAdapter())
        .registerTypeAdapter(HudTarget.class, new JsonAdapters.SlugAdapter())
        .registerTypeAdapter(HudSelectionPacket.Choice.class, new ChoiceTypeAdapter())
        .registerTypeAdapter(Cosmetic.class, new CosmeticTypeAdapter())
        .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter())
        .create();
  }

  /**
   * RUNTIME retention is needed so Guice can read the annotation by reflection. With a shorter
   * retention, the qualified binding could not be matched at injection points.
   */
  @Qualifier
  @Retention(RetentionPolicy.RUNTIME)
  public @interface GsonQualifier {

  }
}
