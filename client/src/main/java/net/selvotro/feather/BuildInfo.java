package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;

/**
 * The build the client runs as. A run from the IDE counts as {@link LaunchEnvironment.LaunchType#IDE},
 * any other as a release.
 */
@Singleton
public class BuildInfo {
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("BuildInfo");

    public static final LaunchEnvironment.LaunchType launchType = WishFlags.isIdeRuntime()
            ? LaunchEnvironment.LaunchType.IDE
            : LaunchEnvironment.LaunchType.RELEASE;
    /**
     * The same value as {@link #launchType}, under the name some callers use.
     */
    public static final LaunchEnvironment.LaunchType buildType = launchType;

    /**
     * Called once from WishMod.start, after the server list listeners are registered.
     */
    public void initialize() {
        LOG.info("Build: " + launchType.name().toLowerCase());
    }
}
