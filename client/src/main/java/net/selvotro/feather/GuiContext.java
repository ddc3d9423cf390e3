/*
 * Keeps a game draw context, a z-layer matrix stack and a scene collector together so they can be
 * passed around as one value. The constructor sets each field once and the getters hand back those
 * same references. equals, hashCode and toString read the fields only through the getters. Because
 * the constructor stores the references it is given, a caller that keeps the matrix stack still
 * shares that same object with this holder.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import net.minecraft.class_332;

/**
 * Immutable holder of the game draw context, a matrix stack and a scene collector. Its equality
 * and hash are built from all three.
 */
public final class GuiContext {
    /**
     * These are final references assigned only in the constructor, but the objects they point to
     * are not copied and can still change.
     */
    private final class_332 vanillaContext;
    private final ZLayerMatrixStack matrixStack;
    private final ISceneCollector sceneCollector;

    /**
     * This delegates to the held matrix stack in its current state.
     */
    public Transform createTransform() {
        return this.matrixStack.createTransform();
    }

    /**
     * There are no null checks. equals and hashCode treat two null fields as equal.
     */
    public GuiContext(final class_332 vanillaContext, final ZLayerMatrixStack matrixStack, final ISceneCollector sceneCollector) {
        this.vanillaContext = vanillaContext;
        this.matrixStack = matrixStack;
        this.sceneCollector = sceneCollector;
    }

    public class_332 getVanillaContext() {
        return this.vanillaContext;
    }

    public ZLayerMatrixStack getMatrixStack() {
        return this.matrixStack;
    }

    public ISceneCollector getSceneCollector() {
        return this.sceneCollector;
    }

    /**
     * Value equality over all three fields in turn. A null field equals only null, and a non-null
     * field uses its own equals.
     */
    @Override
    public boolean equals(final Object o) {
        // When both sides are the same instance, this returns true before any field is read.
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here. The class is final, so
        // no subclass can make the comparison one-sided.
        if (!(o instanceof GuiContext)) {
            return false;
        }
        final GuiContext other = (GuiContext) o;
        final Object this$vanillaContext = this.getVanillaContext();
        final Object other$vanillaContext = other.getVanillaContext();
        // The nesting handles each null or non-null case of vanillaContext, then matrixStack, then
        // sceneCollector. Any mismatch ends in a false return. For example, if both vanillaContext
        // fields are null but only one matrixStack is null, control falls through to the return
        // false just after that branch.
        if (this$vanillaContext == null) {
            if (other$vanillaContext == null) {
                final Object this$matrixStack = this.getMatrixStack();
                final Object other$matrixStack = other.getMatrixStack();
                if (this$matrixStack == null) {
                    if (other$matrixStack == null) {
                        final Object this$sceneCollector = this.getSceneCollector();
                        final Object other$sceneCollector = other.getSceneCollector();
                        if (this$sceneCollector == null) {
                            if (other$sceneCollector == null) {
                                return true;
                            }
                        } else if (this$sceneCollector.equals(other$sceneCollector)) {
                            return true;
                        }
                        return false;
                    }
                } else if (this$matrixStack.equals(other$matrixStack)) {
                    final Object this$sceneCollector2 = this.getSceneCollector();
                    final Object other$sceneCollector2 = other.getSceneCollector();
                    if (this$sceneCollector2 == null) {
                        if (other$sceneCollector2 == null) {
                            return true;
                        }
                    } else if (this$sceneCollector2.equals(other$sceneCollector2)) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
        } else if (this$vanillaContext.equals(other$vanillaContext)) {
            // This branch is reached only when the two vanillaContext values are equal by equals.
            // It repeats the same matrixStack and sceneCollector checks as the branch above.
            final Object this$matrixStack2 = this.getMatrixStack();
            final Object other$matrixStack2 = other.getMatrixStack();
            if (this$matrixStack2 == null) {
                if (other$matrixStack2 == null) {
                    final Object this$sceneCollector3 = this.getSceneCollector();
                    final Object other$sceneCollector3 = other.getSceneCollector();
                    if (this$sceneCollector3 == null) {
                        if (other$sceneCollector3 == null) {
                            return true;
                        }
                    } else if (this$sceneCollector3.equals(other$sceneCollector3)) {
                        return true;
                    }
                    return false;
                }
            } else if (this$matrixStack2.equals(other$matrixStack2)) {
                final Object this$sceneCollector4 = this.getSceneCollector();
                final Object other$sceneCollector4 = other.getSceneCollector();
                if (this$sceneCollector4 == null) {
                    if (other$sceneCollector4 == null) {
                        return true;
                    }
                } else if (this$sceneCollector4.equals(other$sceneCollector4)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Uses 59 as the multiplier and 43 for a null field, which keeps it consistent with equals.
     * With all three fields null the result is ((1*59+43)*59+43)*59+43 = 357642.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $vanillaContext = this.getVanillaContext();
        // Each step multiplies the running result by 59 and then adds the next field's hash, so
        // field order affects the result. With a vanillaContext hash of 0 and the other two fields
        // null: 59, then 59*59+43 = 3524, then 3524*59+43 = 207959.
        result = result * 59 + (($vanillaContext == null) ? 43 : $vanillaContext.hashCode());
        final Object $matrixStack = this.getMatrixStack();
        result = result * 59 + (($matrixStack == null) ? 43 : $matrixStack.hashCode());
        final Object $sceneCollector = this.getSceneCollector();
        result = result * 59 + (($sceneCollector == null) ? 43 : $sceneCollector.hashCode());
        // Large hashes make the int arithmetic wrap around without error. The steps are still
        // fixed, so equal field hashes give an equal result.
        return result;
    }

    @Override
    public String toString() {
        // The label printed is FGuiDrawContext, not the class name.
        return "FGuiDrawContext(vanillaContext=" + this.getVanillaContext() + ", matrixStack=" + this.getMatrixStack() + ", sceneCollector=" + this.getSceneCollector() + ")";
    }
}
