// Stand-in for the game class net.minecraft.class_429 (intermediary name), the game's options screen: a plain stand-in written from the client's
// uses of it. Made with the screen it came from (which it closes to) and the options, its init adds its Language button, which opens the
// language screen (class_426) over the options and the client's language manager, a row above its Resource Packs button, which opens the
// resource pack screen (class_5375) over the client's pack manager and folder, whose applier opens this screen again; no game logic beyond that.
package net.minecraft;

public class class_429 extends class_437 {
    private final class_437 field_2501;
    private final class_315 field_2502;
    public class_429() { this(null, null); }
    public class_429(class_437 a0, class_315 a1) {
        super(class_2561.method_43471("options.title"));
        field_2501 = a0;
        field_2502 = a1;
    }
    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("options.language"), button -> field_22787.method_1507(new class_426(this, field_2502, field_22787.method_1526())))
                .method_46434(field_22789 / 2 - 155, field_22790 / 6 + 48 - 6, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("options.resourcepack"), button -> field_22787.method_1507(new class_5375(field_22787.method_1520(),
                packs -> field_22787.method_1507(this), field_22787.method_1479(), class_2561.method_43471("resourcePack.title"))))
                .method_46434(field_22789 / 2 - 155, field_22790 / 6 + 72 - 6, 150, 20).method_46431());
    }
    @Override
    public void method_25419() { field_22787.method_1507(field_2501); }
}
