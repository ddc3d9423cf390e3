/*
 * Gathers drawables for a frame and replays them, in ascending computeZ order, into per-type
 * batchers. Producers push through the SceneSink methods: submitSceneData hands GUI and
 * preview-player data to their batchers with this collector as the sink, while submitGeometry only
 * appends to a list. collect sorts that list with the shared RadixSorter and dispatches each entry
 * by runtime type to the matching batcher with the command encoder. collect does not empty the
 * list, so reset or clearCollected must run between frames or geometry piles up and is drawn
 * again. With RenderGraphStats on, submissions and draws are linked through recorded value
 * indices.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@AutoRegister(enabled = true)
public class SceneCollector implements SceneSink {

    private static final NamedPreconditions log = Assertions.assertThat("FSceneCollector");

    private final GuiBatcher guiBatcher;
    private final ClothRenderer realisticCloakBatcher;
    private final CuboidRenderer normalCloakBatcher;
    private final ElytraCloakLayer elytraCloakBatcher;
    private final RenderHandler geoBatcher;
    private final CosmeticMeshRenderer meshCosmeticBatcher;
    private final PreviewRenderer previewPlayerBatcher;
    private final QuadRenderer quadBatcher;
    private final DeferredVertexSubmitter deferredVertexBatcher;
    /**
     * Holds geometry in submission order until collect sorts it in place; only reset or
     * clearCollected empty it.
     */
    private final List<Geometry> geometries = new ArrayList<>();
    /**
     * Keyed by identity so distinct but equal objects stay apart; submitting one instance twice
     * keeps only the later index, which both list entries then share.
     */
    private final Map<Geometry, Integer> geometryIndices = new IdentityHashMap<>();
    /**
     * Reused by every collect, so its scratch arrays grow to the largest frame seen and keep that
     * size.
     */
    private final RadixSorter sorter = new RadixSorter();

    public SceneCollector() {
        guiBatcher = GuiceServices.getInstance(GuiBatcher.class);
        realisticCloakBatcher = GuiceServices.getInstance(ClothRenderer.class);
        normalCloakBatcher = GuiceServices.getInstance(CuboidRenderer.class);
        elytraCloakBatcher = GuiceServices.getInstance(ElytraCloakLayer.class);
        geoBatcher = GuiceServices.getInstance(RenderHandler.class);
        meshCosmeticBatcher = GuiceServices.getInstance(CosmeticMeshRenderer.class);
        previewPlayerBatcher = GuiceServices.getInstance(PreviewRenderer.class);
        quadBatcher = GuiceServices.getInstance(QuadRenderer.class);
        deferredVertexBatcher = GuiceServices.getInstance(DeferredVertexSubmitter.class);
    }

    /**
     * Scene data is not stored; it is routed at once by type, and the batcher receives this
     * collector as a sink. Types other than the two handled are logged and dropped.
     */
    @Override
    public void submitSceneData(SceneData sceneData) {
        if (RenderGraphStats.isEnabled()) {
            // The scope is named by the data's simple class name and describeSceneData's text, and
            // its result is set as the caller index while routing runs.
            RenderGraphStats.setCallerIndex(RenderGraphStats.beginScope(
                    sceneData.getClass().getSimpleName(), describeSceneData(sceneData)));
        }
        try {
            if (sceneData instanceof AbstractValueEvaluator gui) {
                guiBatcher.submit(gui, this);
            } else if (sceneData instanceof PreviewPlayerData preview) {
                previewPlayerBatcher.render(preview, this);
            } else {
                log.logFormat("Unsupported scene data: {}", sceneData);
            }
        } finally {
            // Runs in finally so the caller index is cleared even when a batcher throws, and a
            // later submission does not inherit it.
            if (RenderGraphStats.isEnabled()) {
                RenderGraphStats.clearCallerIndex();
            }
        }
    }

    /**
     * Given valueX 12.4, valueY 7.6 and valueZ 0.5, this gives "12,8 z=0.50", since %.0f rounds to
     * whole numbers. It returns null for anything else but a preview player.
     */
    private String describeSceneData(SceneData d) {
        if (d instanceof AbstractValueEvaluator g) {
            return String.format("%.0f,%.0f z=%.2f", g.valueX, g.valueY, g.valueZ);
        }
        if (d instanceof PreviewPlayerData) {
            return "preview player";
        }
        return null;
    }

    /**
     * Without stats this only appends, and sorting and dispatch wait for collect. With stats, the
     * z recorded here is taken at submission, while collect computes it again, so a key that
     * changes in between is sorted by the later value.
     */
    @Override
    public void submitGeometry(Geometry geometry) {
        geometries.add(geometry);
        if (RenderGraphStats.isEnabled()) {
            RenderGraphStats.addValueRecord(geometry.getClass().getSimpleName(),
                    describeGeometry(geometry), null, computeZ(geometry));
            // Read right after addValueRecord so it refers to the record just added.
            int valueIndex = RenderGraphStats.lastValueIndex();
            geometryIndices.put(geometry, valueIndex);
        }
    }

    /**
     * Sorts the collected list in place and dispatches each entry, leaving the list filled, so
     * running collect twice without a clear dispatches the same geometry again.
     */
    public void collect(CommandEncoder commandEncoder) {
        // Read once so the clear at the end matches whether contexts were set during the loop.
        boolean stats = RenderGraphStats.isEnabled();
        // The radix sort is stable, so two GUI elements both at z 0 stay in the order they were
        // submitted.
        sorter.sortAscending(geometries, this::computeZ);

        for (Geometry geometry : geometries) {
            if (stats) {
                logBatcher(geometry, geometry.getClass().getSimpleName(), describeGeometry(geometry));
                // Null when the geometry was submitted while stats were off; the command index is
                // then left as it was.
                Integer vi = geometryIndices.get(geometry);
                if (vi != null) {
                    RenderGraphStats.setCommandIndex(vi);
                }
            }
            // The first matching instanceof wins, so a type matching several branches goes to the
            // earliest one; BaseContext and ModelDrawCommand share geoBatcher through different
            // methods.
            if (geometry instanceof AbstractValueEvaluator gui) {
                guiBatcher.submit(gui, commandEncoder);
            } else if (geometry instanceof ConstantTimedResult realistic) {
                realisticCloakBatcher.render(realistic, commandEncoder);
            } else if (geometry instanceof DataPair normal) {
                normalCloakBatcher.render(normal, commandEncoder);
            } else if (geometry instanceof CosmeticRequest elytra) {
                elytraCloakBatcher.renderCloak(elytra, commandEncoder);
            } else if (geometry instanceof TimedFlagPair mesh) {
                meshCosmeticBatcher.render(mesh, commandEncoder);
            } else if (geometry instanceof BaseContext entity) {
                geoBatcher.renderEntity(entity, commandEncoder);
            } else if (geometry instanceof ModelDrawCommand particle) {
                geoBatcher.renderParticles(particle, commandEncoder);
            } else if (geometry instanceof PreviewPlayerData preview) {
                previewPlayerBatcher.render(preview, commandEncoder);
            } else if (geometry instanceof QuadGeometry quad) {
                quadBatcher.render(quad, commandEncoder);
            } else if (geometry instanceof DeferredVertexGeometry deferred) {
                deferredVertexBatcher.submit(deferred, commandEncoder);
            } else {
                // Unmatched geometry is skipped here but still took a slot in the sorted order.
                log.logFormat("Unsupported geometry: {}", geometry);
            }
        }
        if (stats) {
            // Clearing here keeps commands encoded after collect from being attributed to the last
            // geometry.
            CommandDebugRegistry.clearContext();
            RenderGraphStats.clearCommandIndex();
        }
    }

    /**
     * Names the batcher collect's dispatch will use; the branch order mirrors collect so both
     * agree on types matching several branches, and a type matching none leaves the previous
     * context set.
     */
    private void logBatcher(Geometry g, String name, String detail) {
        if (g instanceof AbstractValueEvaluator) {
            CommandDebugRegistry.setContext(name, detail, "GuiBatcher");
        } else if (g instanceof ConstantTimedResult) {
            CommandDebugRegistry.setContext(name, detail, "RealisticCloakBatcher");
        } else if (g instanceof DataPair) {
            CommandDebugRegistry.setContext(name, detail, "NormalCloakBatcher");
        } else if (g instanceof CosmeticRequest) {
            CommandDebugRegistry.setContext(name, detail, "ElytraCloakBatcher");
        } else if (g instanceof TimedFlagPair) {
            CommandDebugRegistry.setContext(name, detail, "MeshCosmeticBatcher");
        } else if (g instanceof BaseContext || g instanceof ModelDrawCommand) {
            CommandDebugRegistry.setContext(name, detail, "GeoBatcher");
        } else if (g instanceof PreviewPlayerData) {
            CommandDebugRegistry.setContext(name, detail, "PreviewPlayerBatcher");
        } else if (g instanceof QuadGeometry) {
            CommandDebugRegistry.setContext(name, detail, "QuadBatcher");
        } else if (g instanceof DeferredVertexGeometry) {
            CommandDebugRegistry.setContext(name, detail, "DeferredVertexBatcher");
        }
    }

    /**
     * Quad text averages the same four z values computeZ uses; types without a case get null.
     */
    private String describeGeometry(Geometry g) {
        if (g instanceof AbstractValueEvaluator gui) {
            return String.format("%.0f,%.0f z=%.2f", gui.valueX, gui.valueY, gui.valueZ);
        }
        if (g instanceof QuadGeometry quad) {
            return String.format("z=%.2f", (quad.z0 + quad.vz0 + quad.vz1 + quad.vz2) / 4f);
        }
        if (g instanceof DeferredVertexGeometry dvg) {
            return String.format("z=%.2f", dvg.getDistance());
        }
        return null;
    }

    /**
     * GUI entries re-evaluate on each call, and transform-backed types read the m32 element of the
     * relevant transform. Unknown types are logged and get 0, placing them among other keys of 0.
     */
    private float computeZ(Geometry geometry) {
        if (geometry instanceof AbstractValueEvaluator gui) {
            return gui.evaluate();
        } else if (geometry instanceof QuadGeometry quad) {
            // Mean of z0 and the three vertex z values: 0.2, 0.4, 0.4, 0.6 gives 0.4.
            return (quad.z0 + quad.vz0 + quad.vz1 + quad.vz2) / 4.0F;
        } else if (geometry instanceof ConstantTimedResult realistic) {
            return realistic.sourceEntry.getTransform().m32();
        } else if (geometry instanceof DataPair normal) {
            return normal.first.getTransform().m32();
        } else if (geometry instanceof CosmeticRequest elytra) {
            return elytra.profile.getTransform().m32();
        } else if (geometry instanceof TimedFlagPair mesh) {
            return mesh.primary.getTransform().m32();
        } else if (geometry instanceof BaseContext entity) {
            return entity.primary.getTransform().m32();
        } else if (geometry instanceof ModelDrawCommand particle) {
            return particle.getTransform().m32();
        } else if (geometry instanceof PreviewPlayerData preview) {
            return preview.playerState.getTransform().m32();
        } else if (geometry instanceof DeferredVertexGeometry deferred) {
            return deferred.getDistance();
        } else {
            log.logFormat("Unknown geometry type: {}", geometry);
            return 0.0F;
        }
    }

    /**
     * Clears the list, the index map and the GUI, cloak, mesh, quad and deferred-vertex batchers;
     * geoBatcher and previewPlayerBatcher have no clear call here.
     */
    public void reset() {
        geometries.clear();
        geometryIndices.clear();
        guiBatcher.clear();
        realisticCloakBatcher.clear();
        normalCloakBatcher.clear();
        elytraCloakBatcher.clear();
        meshCosmeticBatcher.clear();
        quadBatcher.clear();
        deferredVertexBatcher.clear();
    }

    /**
     * Unlike reset, leaves every batcher's state as it is.
     */
    public void clearCollected() {
        geometries.clear();
        geometryIndices.clear();
    }

    /**
     * Counts every appended entry, including unsupported types and repeated instances.
     */
    public int geometryCount() {
        return geometries.size();
    }
}
