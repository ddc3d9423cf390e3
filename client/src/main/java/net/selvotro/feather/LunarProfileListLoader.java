package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Action provider for loading Lunar Client profiles.
 */
public class LunarProfileListLoader implements ActionProvider {

    /**
     * Always reports LOAD_LUNAR_PROFILE_LIST; this provider holds no state.
     */
    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.LOAD_LUNAR_PROFILE_LIST;
    }
}
