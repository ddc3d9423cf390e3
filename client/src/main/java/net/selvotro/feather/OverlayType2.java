/*
 * Lists three overlay styles, each tied by annotation to a settings key and a translation key.
 */
package net.selvotro.feather;

public enum OverlayType2 {

    @EnumOption(
            key = "number",
            translationKey = "wish.commonterm.number"
    )
    NUMBER,

    @EnumOption(
            key = "cross",
            translationKey = "wish.commonterm.cross"
    )
    CROSS,

    @EnumOption(
            key = "solidtop",
            translationKey = "wish.modules.lightleveloverlay.overlaytype.solidtop"
    )
    SOLID_TOP

}
