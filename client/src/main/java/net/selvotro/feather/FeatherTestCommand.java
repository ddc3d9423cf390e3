/*
 * Defines a command named feathertest that, when executed, ignores its arguments and runs the
 * redstone handler reached through the core module.
 */
package net.selvotro.feather;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class FeatherTestCommand extends CommandBase {
    public FeatherTestCommand() {
        super("feathertest", Collections.emptyList());
    }

    @Override
    public void execute(@NotNull String[] args) {
        GuiceServices.getInstance(CoreModule.class).getRedstoneModule().getRedstoneHandler().run();
    }

}
