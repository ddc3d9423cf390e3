// Stand-in for the game class net.minecraft.class_3966 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3966 extends class_239 {
    public class_3966() {}
    private class_1297 entity;
    // An entity hit: at the entity's position.
    public class_3966(class_1297 a0) { this.entity = a0; this.field_1329 = a0.method_73189(); }
    public class_1297 method_17782() { return entity; }
    // An entity hit is of the entity type.
    @Override
    public class_239.class_240 method_17783() { return class_239.class_240.field_1331; }
}
