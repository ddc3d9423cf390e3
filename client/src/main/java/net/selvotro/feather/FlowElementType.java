package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import lombok.Data;

import org.jetbrains.annotations.Nullable;

/**
 * One kind of UI element: how to create it, which attributes and slots it accepts and how children
 * are added. Every find method falls back along the base chain, so a type inherits whatever it
 * does not define itself.
 */
public final class FlowElementType<N extends SceneNode> {
    private final String name;

    private final Class<N> type;

    /**
     * May be null when no factory was set.
     */
    @Nullable
    private final Supplier<? extends N> factory;

    @Nullable
    private final FlowElementType<? super N> base;

    private final Map<String, Attribute<N>> attributes;

    private final Map<String, BiConsumer<N, SceneNode>> slots;

    /**
     * May be null when no adder was set; the base type's adder is then looked up.
     */
    @Nullable
    private final BiConsumer<N, SceneNode> adder;

    @Nullable
    private final String listAttribute;

    FlowElementType(Builder<N> builder) {
        this.name = builder.name;
        this.type = builder.type;

        this.factory = builder.factory;
        this.base = builder.base;

        // Copies keep the built type fixed: later builder calls do not change it. Map.copyOf
        // rejects null keys and values.
        this.attributes = Map.copyOf(builder.attributes);
        this.slots = Map.copyOf(builder.slots);

        this.adder = builder.adder;
        this.listAttribute = builder.listAttribute;
    }

    /**
     * Creates a builder for an element type.
     * @param name the name of the element type.
     * @param type the class of the element type.
     * @return the builder.
     * @param <N> the class of the element type.
     */
    public static <N extends SceneNode> Builder<N> create(String name, Class<N> type) {
        return new Builder<>(name, type);
    }

    /**
     * An own attribute shadows a base attribute of the same name; null when no type in the chain
     * defines it.
     */
    @Nullable
    Attribute<? super N> findAttribute(String attributeName) {
        Attribute<N> own = this.attributes.get(attributeName);
        if (own != null) {
            return own;
        }

        return this.base != null ? this.base.findAttribute(attributeName) : null;
    }

    @Nullable
    BiConsumer<? super N, SceneNode> findSlot(String slotName) {
        // Same lookup as attributes: own slot first, then the base chain, else null.
        BiConsumer<N, SceneNode> own = this.slots.get(slotName);
        if (own != null) {
            return own;
        }

        return this.base != null ? this.base.findSlot(slotName) : null;
    }

    @Nullable
    BiConsumer<? super N, SceneNode> findAdder() {
        // The nearest type in the chain that has an adder wins.
        if (this.adder != null) {
            return this.adder;
        }

        return this.base != null ? this.base.findAdder() : null;
    }

    @Nullable
    String findListAttribute() {
        // The nearest type in the chain that names a list attribute wins.
        if (this.listAttribute != null) {
            return this.listAttribute;
        }

        return this.base != null ? this.base.findListAttribute() : null;
    }

    /**
     * The name of this type.
     */
    public String getName() {
        return this.name;
    }

    /**
     * The class of nodes of this type.
     */
    public Class<N> getType() {
        return this.type;
    }

    /**
     * The default constructor for nodes, or null if none was set.
     */
    @Nullable
    public Supplier<? extends N> getFactory() {
        return this.factory;
    }

    /**
     * The base type of this type.
     */
    @Nullable
    public FlowElementType<? super N> getBase() {
        return this.base;
    }

    /**
     * The attributes used on nodes of this type.
     */
    public Map<String, Attribute<N>> getAttributes() {
        return this.attributes;
    }

    /**
     * The slots used on nodes of this type.
     */
    public Map<String, BiConsumer<N, SceneNode>> getSlots() {
        return this.slots;
    }

    /**
     * The adder that adds children to nodes of this type, or null if none was set.
     */
    @Nullable
    public BiConsumer<N, SceneNode> getAdder() {
        return this.adder;
    }

    /**
     * The attribute that populates the list elements on nodes of this type.
     */
    @Nullable
    public String getListAttribute() {
        return this.listAttribute;
    }

    public interface Applier<N> {
        void apply(N node);
    }

    /**
     * Turns attribute source text into an Applier that can then be applied to nodes of this type.
     */
    public interface Compiler<N> {
        Applier<N> compile(String source);
    }

    @Data
    public static final class Attribute<N> {
        private final FlowElementType.Compiler<N> compiler;

        /**
         * Attributes added without an explicit order get 0.
         */
        private final int order;
    }

    public static final class Builder<N extends SceneNode> {
        final String name;

        final Class<N> type;

        @Nullable
        Supplier<? extends N> factory;

        @Nullable
        FlowElementType<? super N> base;

        final Map<String, Attribute<N>> attributes = new HashMap<>();

        final Map<String, BiConsumer<N, SceneNode>> slots = new HashMap<>();

        @Nullable
        BiConsumer<N, SceneNode> adder;

        @Nullable
        String listAttribute;

        Builder(String name, Class<N> type) {
            this.name = name;
            this.type = type;
        }

        /**
         * Sets the factory used to create nodes of this type.
         * @param factory the factory used to create nodes of this type.
         */
        public Builder<N> setFactory(Supplier<? extends N> factory) {
            this.factory = factory;
            return this;
        }

        /**
         * Sets the base type of this type. Nodes of this type will inherit the same behavior of attributes, slots, and
         * adder of the base type.
         * @param base the base type of this type. Nodes of this type will inherit the same behavior of attributes,
         *             slots, and adder of the base type.
         */
        public Builder<N> setBase(FlowElementType<? super N> base) {
            // The base must be for a supertype of N, so its inherited compilers, slots and adder
            // accept this type's nodes.
            this.base = base;
            return this;
        }

        /**
         * Adds an attribute to this type, using the default order.
         * @param attributeName the name of the attribute.
         * @param compiler the compiler that produces the apply step during compilation.
         */
        public Builder<N> addAttribute(String attributeName, Compiler<N> compiler) {
            return this.addAttribute(attributeName, 0, compiler);
        }

        /**
         * Adds an attribute to this type, using a custom order.
         * @param attributeName the name of the attribute.
         * @param order the order of the attribute.
         * @param compiler the compiler that produces the apply step during compilation.
         */
        public Builder<N> addAttribute(String attributeName, int order, Compiler<N> compiler) {
            // Adding the same attribute name again replaces the earlier compiler and order.
            this.attributes.put(attributeName, new Attribute<>(compiler, order));
            return this;
        }

        /**
         * Adds a slot to the elements of this type.
         * @param slotName the name of the slot.
         * @param setter the setter that sets the value of the slot
         */
        public Builder<N> addSlot(String slotName, BiConsumer<N, SceneNode> setter) {
            // Adding the same slot name again replaces the earlier setter.
            this.slots.put(slotName, setter);
            return this;
        }

        /**
         * Sets the adder used to add children to an element of this type.
         * @param adder the adder used to add children to an element of this type.
         */
        public Builder<N> setAdder(BiConsumer<N, SceneNode> adder) {
            this.adder = adder;
            return this;
        }

        public Builder<N> setListAttribute(String attributeName) {
            this.listAttribute = attributeName;
            return this;
        }

        /**
         * Creates a {@link FlowElementType} from this builder.
         */
        public FlowElementType<N> build() {
            return new FlowElementType<>(this);
        }
    }
}
