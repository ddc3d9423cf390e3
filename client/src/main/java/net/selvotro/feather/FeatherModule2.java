package net.selvotro.feather;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.file.Path;

import net.selvotro.vendor.com.google.inject.Provides;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Qualifier;

/**
 * Guice module that binds the overlay, skin route and CEF lifecycle services
 * and provides the CEF cache directory, the accelerated-build flag and the frontend URL.
 */
public class FeatherModule2 extends GuiceServices.InjectionListenerModule {

	/**
	 * Qualifier for the cache directory, so it does not
	 * conflict with other {@link String} bindings
	 */
	@Qualifier
	@Retention(RetentionPolicy.RUNTIME)
	@interface CacheDir {
	}

	/**
	 * Qualifier for the accelerated-build decision.
	 */
	@Qualifier
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Flag {
	}

	/**
	 * Qualifier for the frontend URL: the override when present, otherwise
	 * the proxy service's local URL.
	 */
	@Qualifier
	@Retention(RetentionPolicy.RUNTIME)
	@interface FrontendUrl {
	}

	@Override
	protected void configure() {
		// Made with the injector: its constructor subscribes to the game's events and registers the debug command.
		this.bind(OverlayManager.class).asEagerSingleton();
		this.bind(SkinRouteHandler.class);
		this.bind(CefLifecycle.class);
	}

	/**
	 * Provides a path to the CEF cache directory
	 *
	 * @param featherDir The path to the Feather directory.
	 * @return A string representing the absolute path to the CEF cache directory.
	 */
	@Provides
	@Singleton
	@CacheDir
	static String provideCacheDirectory(@FeatherPathModule.FeatherDir Path featherDir) {
		// The path is resolved against featherDir and made absolute. With @Singleton, it is
		// computed only once.
		return featherDir.resolve("cef_cache").toAbsolutePath().toString();
	}

	/**
	 * Provides the accelerated-build decision derived from the last detection run.
	 *
	 * @return {@code true} when the last detection chose an accelerated build.
	 */
	@Provides
	@Flag
	static boolean provideFeatureFlag() {
		// Without @Singleton this is read again on each injection, so it reflects CefErrorReporter's
		// state at that time.
		return CefErrorReporter.wasLastStartAccelerated();
	}

	/// The frontend URL bound for the module injections.
	///
	/// Resolved with this precedence:
	///
	/// 1. the `-Dwish.frontendUrl` JVM system property,
	/// 2. the `WISH_FRONTEND_URL` env var,
	/// 3. the `WISH_LOCAL_TEST` env var, for a locally running frontend,
	/// 4. otherwise the local proxy service URL
	@Provides
	@FrontendUrl
	@Singleton
	static String provideFrontendUrl(final FrontendProxyService frontendProxyService) {
		// An empty property or env value counts as unset, and the next source is tried.
		final String override = FeatherModule2.getFrontendOverride();
		if (override != null) {
			return override;
		}

		// Only presence is checked, so any value, even an empty one, selects the local frontend.
		if (System.getenv("WISH_LOCAL_TEST") != null) {
			return "http://localhost:4200/";
		}

		return frontendProxyService.getLocalUrl();
	}

	/// Returns a developer-configured frontend URL override from the JVM system
	/// property or the `WISH_FRONTEND_URL` env var, or `null` when neither is set.
	private static String getFrontendOverride() {
		// The empty default lets an absent property fall through to the env var.
		final String propertyOverride = System.getProperty("wish.frontendUrl", "");
		if (!propertyOverride.isEmpty()) {
			return propertyOverride;
		}

		final String envOverride = System.getenv("WISH_FRONTEND_URL");
		if (envOverride != null && !envOverride.isEmpty()) {
			return envOverride;
		}

		return null;
	}

}
