package net.selvotro.feather;

/**
 * Each constant carries its own id string, separate from its name. For example, SOLID_TOP uses
 * "solidtop".
 */
public enum OverlayType2 {

    @Translation(
            id = "number",
            translationKey = "wish.commonterm.number"
    )
    NUMBER,

    @Translation(
            id = "cross",
            translationKey = "wish.commonterm.cross"
    )
    CROSS,

    @Translation(
            id = "solidtop",
            translationKey = "wish.modules.lightleveloverlay.overlaytype.solidtop"
    )
    SOLID_TOP

}
