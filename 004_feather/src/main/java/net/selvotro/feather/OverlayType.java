/*
 * Lists the light-level overlay styles; each constant carries the option id and translation key
 * used to present it.
 */
package net.selvotro.feather;

public enum OverlayType {

    @EnumOption(id = "number", translationKey = "feather.commonterm.number")
    NUMBER,

    @EnumOption(id = "cross", translationKey = "feather.commonterm.cross")
    CROSS,

    @EnumOption(id = "solidtop", translationKey = "feather.modules.lightleveloverlay.overlaytype.solidtop")
    SOLID_TOP,

    ;

}
