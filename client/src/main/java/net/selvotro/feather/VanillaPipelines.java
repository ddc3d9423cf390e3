package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;

import it.unimi.dsi.fastutil.objects.Reference2ReferenceOpenHashMap;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_10799;

import org.apache.logging.log4j.Logger;

/**
 * Finds, for a gui pipeline, a vanilla pipeline that draws the same way, so it can be used in its place.
 * Pipelines are compared through RenderPipeline's public getters by reflection; a few known differences are
 * tolerated, and a pipeline without a match is kept as it is.
 */
public final class VanillaPipelines {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("VanillaGuiPipelines");

    /** The public, plain-valued getters of RenderPipeline that are compared. */
    private static final List<Method> vanillaGetters = collectGetters();

    /** The result of {@link #findVanillaMatch(RenderPipeline)} for each pipeline seen so far. */
    private static final Reference2ReferenceOpenHashMap<RenderPipeline, RenderPipeline> matchCache = new Reference2ReferenceOpenHashMap<>();

    private VanillaPipelines() {
        throw new AssertionError();
    }

    /** The vanilla pipeline that draws identically to a pipeline, or the pipeline unchanged. */
    public static RenderPipeline findVanillaMatch(RenderPipeline pipeline) {
        // Keyed by reference. A pipeline without a match is cached as itself, so null here only
        // means the pipeline has not been seen yet.
        RenderPipeline match = matchCache.get(pipeline);
        if (match == null) {
            match = resolveVanilla(pipeline);
            matchCache.put(pipeline, match);
        }

        return match;
    }

    /** The vanilla pipeline equivalent to the pipeline, or the pipeline unchanged. */
    private static RenderPipeline resolveVanilla(RenderPipeline pipeline) {
        // Candidates are tried in this order and the first match wins, so field_56879 is preferred
        // when both would match.
        for (RenderPipeline vanilla : new RenderPipeline[] { class_10799.field_56879, class_10799.field_56883 }) {
            if (sameAppearance(pipeline, vanilla)) {
                logger.info("{} draws as {}", pipeline.getLocation(), vanilla.getLocation());

                return vanilla;
            }
        }

        return pipeline;
    }

    /**
     * Whether two pipelines draw the same way, so either may draw when the other is expected.
     */
    private static boolean sameAppearance(RenderPipeline a, RenderPipeline b) {
        // With no getters, every pair would compare equal; returning false keeps each pipeline
        // unchanged instead.
        if (vanillaGetters.isEmpty()) {
            return false;
        }

        try {
            for (Method getter : vanillaGetters) {
                Object va = getter.invoke(a);
                Object vb = getter.invoke(b);
                // A getter passes when its values are equal or when sameProperty tolerates the
                // difference. Any other difference rejects the match.
                if (!Objects.equals(va, vb) && !sameProperty(getter.getName(), va, vb)) {
                    return false;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // A failing getter rejects the match instead of propagating, so the pipeline is kept
            // as it is.
            logger.warn("Couldn't compare {} with {}", a.getLocation(), b.getLocation(), exception);

            return false;
        }

        return true;
    }

    /**
     * Only reached after Objects.equals has failed. Only the three getters named here tolerate a
     * difference; any other name is a mismatch.
     */
    private static boolean sameProperty(String getter, Object va, Object vb) {
        return switch (getter) {
            // a difference in depth writing is ignored
            case "isWriteDepth" -> true;

            // no depth test and the lequal depth test are treated as equivalent
            case "getDepthTestFunction" -> isStandardDepthTest(va) && isStandardDepthTest(vb);

            // blend functions count as equal when their colour factors are equal
            case "getBlendFunction" -> sameBlendFunction(va, vb);

            default -> false;
        };
    }

    private static boolean isStandardDepthTest(Object depthTest) {
        // Compared by reference to the two constants, so any other depth test, on either side, is
        // a mismatch.
        return depthTest == DepthTestFunction.NO_DEPTH_TEST || depthTest == DepthTestFunction.LEQUAL_DEPTH_TEST;
    }

    private static boolean sameBlendFunction(Object a, Object b) {
        // Anything but an Optional on either side is a mismatch.
        if (!(a instanceof Optional<?> oa) || !(b instanceof Optional<?> ob)) {
            return false;
        }

        // Two empty Optionals were already equal before this point. An empty one on only one side
        // becomes null and fails the check below.
        Object ba = oa.orElse(null);
        Object bb = ob.orElse(null);

        // only the colour factors are compared
        if (ba instanceof BlendFunction ca && bb instanceof BlendFunction cb) {
            // Alpha factors are ignored, so two functions that differ only in their alpha factors
            // count as the same.
            return ca.sourceColor() == cb.sourceColor() && ca.destColor() == cb.destColor();
        }

        return false;
    }

    /**
     * Primitives and types from the java., com.mojang. and net.minecraft. packages pass. Getters
     * returning any other type are not compared.
     */
    private static boolean isPlainType(Class<?> type) {
        if (type.isPrimitive()) {
            return true;
        }

        // only JDK, Mojang and Minecraft types are compared
        String name = type.getName();

        return name.startsWith("java.") || name.startsWith("com.mojang.") || name.startsWith("net.minecraft.");
    }

    private static List<Method> collectGetters() {
        List<Method> getters = new ArrayList<>();
        // getMethods includes inherited public methods. Those declared by Object are dropped
        // below.
        for (Method method : RenderPipeline.class.getMethods()) {
            String name = method.getName();
            // Only instance methods that take no arguments and return a value can be called on
            // both pipelines.
            if (Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != 0
                    || method.getReturnType() == void.class
                    || method.getDeclaringClass() == Object.class
                    // identity getters are not compared
                    || name.equals("getLocation")
                    || name.equals("getSortKey")
                    || name.equals("toString")
                    || name.equals("hashCode")
                    || !isPlainType(method.getReturnType())
            ) {
                continue;
            }

            getters.add(method);
        }

        return getters;
    }
}
