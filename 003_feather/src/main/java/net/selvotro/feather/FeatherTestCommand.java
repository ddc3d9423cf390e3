/*
 * Registers a chat command named "feathertest" with no aliases; running it with any arguments
 * resets the settings store of the ModuleConfig component.
 */
package net.selvotro.feather;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class FeatherTestCommand extends Command {

    public FeatherTestCommand() {
        super("feathertest", Collections.emptyList());
    }

    @Override
    public void execute(@NotNull String[] args) {
        ComponentRegistry2.lazyProvider(ModuleConfig.class).get().getSettings().getStore().reset();
    }
}
