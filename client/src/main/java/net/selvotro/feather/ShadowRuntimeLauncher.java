/*
 * Starts a separate integrated server in the background, working through a chain of
 * CompletableFuture stages on the TaskScheduler executor. First, openWorldStorage opens level
 * storage and packs under the game directory. Next, createWorldSession loads resources for a world
 * whose single dimension comes from createDimensions. Finally, startServer builds the
 * IntegratedServerImpl and a player for the given profile. Each stage releases what earlier stages
 * opened if it fails, and errors reach the caller as one CompletionException.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

import net.minecraft.class_12086;
import net.minecraft.class_1267;
import net.minecraft.class_156;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2170;
import net.minecraft.class_2874;
import net.minecraft.class_2897;
import net.minecraft.class_31;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_3222;
import net.minecraft.class_3232;
import net.minecraft.class_3283;
import net.minecraft.class_3286;
import net.minecraft.class_5285;
import net.minecraft.class_5350;
import net.minecraft.class_5363;
import net.minecraft.class_6860;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_6904;
import net.minecraft.class_7059;
import net.minecraft.class_7134;
import net.minecraft.class_7225;
import net.minecraft.class_7237;
import net.minecraft.class_7701;
import net.minecraft.class_7712;
import net.minecraft.class_7723;
import net.minecraft.class_7780;
import net.minecraft.class_7924;
import net.minecraft.class_8791;

final class ShadowRuntimeLauncher {

  /**
   * The name passed to method_52236 when openWorldStorage opens the storage session under
   * shadowRoot.
   */
  private static final String SHADOW_RUNTIME_ID = "mcpvp_shadow_runtime";

  private ShadowRuntimeLauncher() {}

  static CompletableFuture<ServerSession> launchShadowRuntime(
      final class_310 gameClient, final Thread serverThread, final GameProfile fakeProfile) {

    final Path shadowRoot = gameClient.field_1697.toPath().resolve("mcpvp-shadow");
    // Falls back to class_1267.field_5802 when field_1687 is null. Otherwise the difficulty comes
    // from field_1687.method_8407().
    final class_1267 difficulty =
        gameClient.field_1687 == null ? class_1267.field_5802 : gameClient.field_1687.method_8407();

    // The same executor runs the storage stage, the resource reload inside createWorldSession and
    // startServer.
    final Executor orchestrationExecutor = GuiceServices.getInstance(TaskScheduler.class)::execute;

    return CompletableFuture
        .supplyAsync(() -> ShadowRuntimeLauncher.openWorldStorage(shadowRoot), orchestrationExecutor)
        .thenCompose(
            openedWorld ->
                createWorldSession(openedWorld, difficulty, orchestrationExecutor)
                    .handle(
                        (resources, throwable) -> {
                          // No LoadedArtifacts exists yet at this point, so the storage opened in
                          // the first stage is closed here before the failure propagates.
                          if (throwable != null) {
                            openedWorld.getStorage().method_54532();
                            throw ShadowRuntimeLauncher.wrapCompletion(throwable);
                          }

                          return new LoadedArtifacts(
                              openedWorld.getStorage(), openedWorld.getPacks(), resources);
                        }))
        .thenApplyAsync(
            artifacts -> ShadowRuntimeLauncher.startServer(gameClient, serverThread, fakeProfile, artifacts),
            orchestrationExecutor);
  }

  private static OpenedWorld openWorldStorage(final Path shadowRoot) {
    // Any exception becomes a single CompletionException, so the future completes exceptionally
    // with that cause and the error is not wrapped twice.
    try {
      final class_32 storageSource = class_32.method_26999(shadowRoot);
      final class_32.class_5143 storage = storageSource.method_52236(ShadowRuntimeLauncher.SHADOW_RUNTIME_ID);
      final class_3283 pack = class_3286.method_45285(storage);
      return new OpenedWorld(storage, pack);
    } catch (final Exception exception) {
      throw ShadowRuntimeLauncher.wrapCompletion(exception);
    }
  }

  private static CompletableFuture<class_6904> createWorldSession(
      final OpenedWorld openedWorld, final class_1267 difficulty, final Executor orchestrationExecutor) {
    // The same data configuration goes into both levelInfo and the pack settings, so the two
    // agree.
    final class_7712 dataConfig = class_7712.field_40260;
    final class_1940 levelInfo =
        new class_1940(
            "MCPVP Shadow Runtime",
            class_1934.field_9215,
            false,
            difficulty,
            false,
            new class_1928(class_7701.field_40183),
            dataConfig);

    // The generator options use seed 0L.
    final class_5285 generatorOptions = new class_5285(0L, false, false);
    final class_7237.class_7238 dataPackSettings =
        new class_7237.class_7238(openedWorld.getPacks(), dataConfig, false, false);
    final class_7237.class_6906 reloadInitialData =
        new class_7237.class_6906(
            dataPackSettings,
            class_2170.class_5364.field_25421,
            class_12086.field_63183);

    // The first lambda builds the level properties and dimensions from the loaded registries. The
    // second passes the loaded pieces to createResources, casting the properties argument to
    // class_31 because it is not typed as class_31 there.
    return class_7237.method_42098(
        reloadInitialData,
        context -> {
          final class_7723 createdDimensions = ShadowRuntimeLauncher.createDimensions(context.comp_989());
          final class_7723.class_7725 complete =
              createdDimensions.method_45518(
                  context.comp_990().method_30530(class_7924.field_41224));
          final class_31 levelProperties =
              new class_31(levelInfo, generatorOptions, complete.comp_1018(), complete.method_45536());
          levelProperties.method_223(true);
          return new class_7237.class_7661(levelProperties, complete.method_45537());
        },
        (managerClosable, packResult, registryManager, levelPropertiesObj) ->
            createResources(managerClosable, packResult, registryManager, (class_31) levelPropertiesObj),
        class_156.method_18349(),
        orchestrationExecutor);
  }

  private static class_6904 createResources(
      final class_6860 resourceManager,
      final class_5350 resources,
      final class_7780 registries,
      final class_31 levelProperties) {
    return new class_6904(resourceManager, resources, registries, levelProperties);
  }

  /**
   * Builds a map with one entry, keyed by class_5363.field_25412. Its generator is given an empty
   * structure set, the biome held in voidBiome and an empty List.
   */
  private static class_7723 createDimensions(final class_7225.class_7874 registries) {
    final class_6880<class_2874> voidDimensionType =
        registries
            .method_46762(class_7924.field_41241)
            .method_46747(class_7134.field_37666);
    final class_6880<class_1959> voidBiome =
        registries.method_46762(class_7924.field_41236).method_46747(class_1972.field_9473);
    final class_6885<class_7059> emptyStructures = class_6885.method_58563();

    final class_3232 generatorSettings =
        new class_3232(Optional.of(emptyStructures), voidBiome, List.of());
    final class_5363 overworldOptions =
        new class_5363(voidDimensionType, new class_2897(generatorSettings));

    return new class_7723(Map.of(class_5363.field_25412, overworldOptions));
  }

  private static ServerSession startServer(final class_310 gameClient,
      final Thread serverThread,
      final GameProfile fakeProfile,
      final LoadedArtifacts artifacts) {

    // Stays null until the constructor returns. The catch block uses this to decide whether to
    // release the artifacts directly or to call method_3782 on the server.
    IntegratedServerImpl integratedServer = null;
    try {
      integratedServer =
          new IntegratedServerImpl(
              serverThread,
              gameClient,
              artifacts.getStorage(),
              artifacts.getPacks(),
              artifacts.getResources());

      // A false return is treated as a failure. Control passes to the catch block, which calls
      // method_3782 on the server that was built.
      if (!integratedServer.method_3823()) {
        throw new IllegalStateException("Shadow integrated server initialization returned false");
      }

      final class_3222 shadowPlayer =
          new class_3222(
              integratedServer, integratedServer.method_30002(), fakeProfile, class_8791.method_53821());

      return new ServerSession(integratedServer, shadowPlayer);
    } catch (final Throwable throwable) {
      if (integratedServer == null) {
        artifacts.discard();
      } else {
        try {
          integratedServer.method_3782();
        } catch (final RuntimeException stopException) {
          // A failure while stopping is attached as suppressed, so the original cause remains the
          // reported error.
          throwable.addSuppressed(stopException);
        }
      }

      throw ShadowRuntimeLauncher.wrapCompletion(throwable);
    }
  }

  /**
   * Returns an existing CompletionException unchanged, such as one already raised by an earlier
   * stage, so the cause is never nested twice.
   */
  private static CompletionException wrapCompletion(final Throwable throwable) {
    return throwable instanceof CompletionException completionException
        ? completionException
        : new CompletionException(throwable);
  }

  /**
   * Result of launchShadowRuntime. getServer and getPlayer return the same components as the
   * record accessors.
   */
  record ServerSession(IntegratedServerImpl server, class_3222 player) {

    public IntegratedServerImpl getServer() {
      return this.server;
    }

    public class_3222 getPlayer() {
      return this.player;
    }
  }

  /**
   * Output of the storage stage, which createWorldSession and the failure handler both read.
   */
  record OpenedWorld(class_32.class_5143 storage, class_3283 packs) {

    public class_32.class_5143 getStorage() {
      return this.storage;
    }

    public class_3283 getPacks() {
      return this.packs;
    }
  }

  /**
   * Everything startServer needs. discard is called only when the server constructor has not
   * returned.
   */
  record LoadedArtifacts(class_32.class_5143 storage, class_3283 packs, class_6904 resources) {

    /**
     * Closes the resources first and then the storage session they were loaded from.
     */
    void discard() {
      this.resources.close();
      this.storage.method_54532();
    }

    public class_32.class_5143 getStorage() {
      return this.storage;
    }

    public class_3283 getPacks() {
      return this.packs;
    }

    public class_6904 getResources() {
      return this.resources;
    }
  }
}
