/*
 * Lists the overlay styles offered in the settings; each constant holds one shared MarkerRenderer
 * that the render callback calls for every light sample.
 */
package net.selvotro.feather;

/**
 * The types of overlays players can choose from
 */
public enum OverlayType {

    @EnumOption(key = "number", nameKey = "feather.commonterm.number")
    NUMBER(new TextMarkerRenderer()),
    @EnumOption(key = "cross", nameKey = "feather.commonterm.cross")
    CROSS(new CrossMarkerRenderer()),
    @EnumOption(key = "solidtop", nameKey = "feather.modules.lightleveloverlay.overlaytype.solidtop")
    SOLID_TOP(new QuadMarkerRenderer());

    public MarkerRenderer inst;

    OverlayType(MarkerRenderer inst) {
        this.inst = inst;
    }
}
