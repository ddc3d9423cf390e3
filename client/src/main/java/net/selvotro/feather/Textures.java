package net.selvotro.feather;

import net.minecraft.class_2960;

/**
 * GUI texture identifiers, each followed by the width and height that go with it.
 */
public class Textures {

    public static final class_2960 BACKGROUND_TEXTURE = Identifiers.wishId("ui/background.png");
    public static final int PANEL_WIDTH = 110;
    public static final int PANEL_HEIGHT = 104;

    public static final class_2960 DAWN_WHOLE_TEXTURE = Identifiers.wishId("textures/gui/dawn/g1_nb_whole.png");
    public static final int ICON_WIDTH = 24;
    public static final int ICON_HEIGHT = 24;


    public static final class_2960 OUTLINE_TEXTURE = Identifiers.wishId("ui/outline.png");
    public static final int OUTLINE_WIDTH = 137;
    public static final int OUTLINE_HEIGHT = 131;

    private static final class_2960 WISH_LOGO_TEXTURE = Identifiers.wishId("textures/gui/wish_logo.png");
    private static final int WISH_LOGO_WIDTH = 1720;
    private static final int WISH_LOGO_HEIGHT = 625;

    private static final class_2960 WISH_LOGO_ALT_TEXTURE = Identifiers.wishId("textures/gui/wish_logo.png");
    private static final int WISH_LOGO_ALT_WIDTH = 1720;
    private static final int WISH_LOGO_ALT_HEIGHT = 625;

    private static final class_2960 MCPVP_LOGO_TEXTURE = Identifiers.wishId("textures/gui/mcpvp_logo.png");
    private static final int MCPVP_LOGO_WIDTH = 692;
    private static final int MCPVP_LOGO_HEIGHT = 488;

    public static final class_2960 WISH_LOGO_DEFAULT_TEXTURE = Identifiers.wishId("textures/gui/wish_logo.png");
    /**
     * Static fields initialise in textual order, so the private logo constants must stay declared
     * above these selectors. The edition is read at class initialisation, and each texture is
     * chosen alongside its size from the same branch.
     */
    public static final class_2960 LOGO_TEXTURE = EditionFlags.isMcpvpEdition() ? MCPVP_LOGO_TEXTURE : WISH_LOGO_TEXTURE;
    public static final int LOGO_WIDTH = EditionFlags.isMcpvpEdition() ? MCPVP_LOGO_WIDTH : WISH_LOGO_WIDTH;
    public static final int LOGO_HEIGHT = EditionFlags.isMcpvpEdition() ? MCPVP_LOGO_HEIGHT : WISH_LOGO_HEIGHT;

    /**
     * The mcpvp edition uses one logo for both the main and alt slots.
     */
    public static final class_2960 LOGO_ALT_TEXTURE = EditionFlags.isMcpvpEdition() ? MCPVP_LOGO_TEXTURE : WISH_LOGO_ALT_TEXTURE;
    public static final int LOGO_ALT_WIDTH = EditionFlags.isMcpvpEdition() ? MCPVP_LOGO_WIDTH : WISH_LOGO_ALT_WIDTH;
    public static final int LOGO_ALT_HEIGHT = EditionFlags.isMcpvpEdition() ? MCPVP_LOGO_HEIGHT : WISH_LOGO_ALT_HEIGHT;

    public static final class_2960 DAWN_ICON_TEXTURE = Identifiers.wishId("textures/gui/dawn_icon.png");

    public static final int DAWN_PANEL_WIDTH = 522;
    public static final int DAWN_PANEL_HEIGHT = 577;
}
