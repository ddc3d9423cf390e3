// Stand-in for the game class net.minecraft.class_10017 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10017 {
    // What the host's state line reads of the last world frame: the entity's id, and whether its renderer drew it and its hitbox.
    public int drawn;
    public boolean rendered;
    public boolean hitbox;
    // Whether the entity's name is shown, and whether its renderer submitted the name tag.
    public boolean nameLabel;
    public boolean nameTag;
    // The texts drawn on its name tag, each in quotes (empty while none was drawn).
    public String nameTagText = "";
    // Where its name tag is attached (above it, by its height) and the name it shows.
    public class_243 nameTagAttachment;
    public class_2561 displayName;
    // The overlay and tint its model was drawn with (the model renderer's, 0 while none was drawn).
    public int modelOverlay;
    public int modelTint;
    public Object field_58169;
    public int field_61820;
    public int field_61821;
    public java.util.List<Object> field_61823 = new java.util.ArrayList<>(); // its shadow pieces
}
