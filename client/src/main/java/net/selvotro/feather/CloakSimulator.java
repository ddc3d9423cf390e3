/*
 * Drives a player's cloak made of ClothPiece objects. simulate turns elapsed wall-clock time into
 * fixed-size steps taken from CloakConfig and advances every piece against the client player.
 * render shifts the matrix stack while crouching and changes the pieces' desired angle once when
 * crouching starts or stops. Both methods keep their timing and the active flag in a per-player
 * CloakAnimationState.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;
import gg.telvavio.renderer.matrix.IWorldMatrixStack;

public class CloakSimulator {

    private final CloakConfig settings;

    public CloakSimulator(CloakConfig settings) {
        this.settings = settings;
    }

    // advances the cloth simulation in fixed steps for the time passed since the last call
    @ProfileMethod
    public void simulate(AnimatablePlayerState player, ClothPiece[] cloth) {
        CloakAnimationState simulationData = player.getRealisticCloakData();
        long currentTime = Platform2.millis();
        // A zero last time marks the first call, so the clock is seeded here and the first pass
        // sees zero elapsed time instead of one huge jump.
        if (simulationData.getLastTime() == 0) {
            simulationData.setLastTime(currentTime);
        }
        long timePassed = currentTime - simulationData.getLastTime();
        simulationData.setLastTime(currentTime);
        simulationData.setAccumulator(timePassed + simulationData.getAccumulator());
        while (true) {
            float cloakStep = this.settings.getCloakStep();
            // The step is in seconds and the accumulator in milliseconds; with a step of 0.02, 20
            // ms must be banked, so 50 ms of backlog runs two steps and leaves 10 ms for the next
            // call. The step is re-read on every loop pass.
            if (simulationData.getAccumulator() >= cloakStep * 1000.0f) {
                for (ClothPiece physics : cloth) {
                    // Pieces advance only while a client player exists, yet the accumulator is
                    // drained either way, so time passed without a player is dropped.
                    if (player.getClientPlayer() != null) {
                        physics.updateFromPlayer(player.getClientPlayer());
                        physics.step(cloakStep);
                    }
                }
                simulationData.setAccumulator(simulationData.getAccumulator() - ((long) (cloakStep * 1000.0f)));
            } else {
                return;
            }
        }
    }

    public void render(IWorldMatrixStack matrices, AnimatablePlayerState player, CloakAnimationState simulationData) {
        ClothPiece[] baseCloak = simulationData.getBaseSides();
        // While crouching, the offset is applied on every render, but the shift angle is set only
        // on entry into the crouch, guarded by the active flag.
        if (player.isCrouching()) {
            matrices.translate(0.0f, this.settings.getCloakShiftOffset(), 0.0f);
            if (!simulationData.isActive()) {
                simulationData.setActive(true);
                for (ClothPiece physics : baseCloak) {
                    physics.setDesiredAngle(this.settings.getShiftAngle());
                }
                return;
            }
            return;
        }
        // On leaving the crouch, the desired angle is reset once to a fixed 10 and the flag is
        // cleared so the reset does not repeat.
        if (simulationData.isActive()) {
            simulationData.setActive(false);
            for (ClothPiece physics : baseCloak) {
                physics.setDesiredAngle(10.0f);
            }
        }
    }
}
