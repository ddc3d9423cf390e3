/*
 * Holds one shared Log4j logger, named "Feather", created when the class loads.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class Loggers {

    @NotNull
    public static final Logger LOGGER = LogManager.getLogger("Feather");

}
