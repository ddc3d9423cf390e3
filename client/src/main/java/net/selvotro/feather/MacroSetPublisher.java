package net.selvotro.feather;

import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Responsible for publishing the current macro set to the frontend.
 */
class MacroSetPublisher {
    private final WindowLauncher publisher;

    @Inject
    MacroSetPublisher(WindowLauncher publisher) {
        this.publisher = publisher;
    }

    /**
     * Wraps the given set in LoadMacrosMessage and sends it through openInFrontend.
     */
    public void publishMacros(@NotNull Set<AutoTextMacro> macros) {
        this.publisher.openInFrontend(new LoadMacrosMessage(macros));
    }
}
