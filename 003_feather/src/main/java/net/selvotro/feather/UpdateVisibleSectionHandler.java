/*
 * Records a section's visibility, keyed by its slug, through ConfigManager and always replies
 * success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class UpdateVisibleSectionHandler implements ActionHandler<SectionVisibility, SuccessResponse, ErrorResponse> {
    @NotNull
    private final ConfigManager profileService;

    @Inject
    UpdateVisibleSectionHandler(@NotNull ConfigManager profileService) {
        this.profileService = profileService;
    }

    @Override
    public void handle(SectionVisibility req, Consumer<SuccessResponse> callback, Consumer<ErrorResponse> callback1) {
        // The slug and value are passed straight through, and no check on the slug is made here.
        profileService.setSectionVisible(req.getSlug(), req.getValue());
        callback.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.UPDATE_VISIBLE_SECTION;
    }
}
