/*
 * Runs player effects on a fixed time step and adjusts them for flight. tickEffects keeps the last
 * call time in the pose's end time and the unspent milliseconds in its start time, then updates
 * every effect once per whole interval. applyTransform raises the matrix stack while flying and
 * uses the pose's enabled flag to change effect speed only when flying starts or stops.
 */
package net.selvotro.feather;

import org.joml.Matrix4fStack;

@FeatureFlag
public class EffectUpdater {

    private final EffectSettings timer;

    public EffectUpdater(EffectSettings timer) {
        this.timer = timer;
    }

    @MethodMarker
    public void tickEffects(AnimatablePlayerState animatablePlayerState, PlayerEffect[] effects) {
        ColorPalette info = animatablePlayerState.getPose();

        final long currentTime = Platform2.millis();
        // Zero marks the first call, so elapsed time starts at zero rather than at the full clock
        // value.
        if (info.getEndTime() == 0) {
            info.setEndTime(currentTime);
        }
        final long elapsedTicks = currentTime - info.getEndTime();
        info.setEndTime(currentTime);
        info.setStartTime(elapsedTicks + info.getStartTime());

        while (true) {
            final float ticks = this.timer.getUpdateInterval();
            // The interval is in seconds and the accumulator in milliseconds: with 0.05 and 120 ms
            // stored, two updates run and 20 ms carry over, even when there is no player.
            if (info.getStartTime() >= ticks * 1000) {
                for (PlayerEffect effect : effects) {
                    if (animatablePlayerState.getPlayer() != null) {
                        effect.setPlayer(animatablePlayerState.getPlayer());
                        effect.update((ticks));
                    }
                }

                info.setStartTime(info.getStartTime() - (long) (ticks * 1000));
                continue;
            }
            break;
        }
    }

    public void applyTransform(Matrix4fStack matrixStack, AnimatablePlayerState animatablePlayerState, ColorPalette pose) {
        final PlayerEffect[] effects = pose.getBaseColors();
        if (animatablePlayerState.isFlying()) {
            matrixStack.translate(0, this.timer.getFlyingOffset(), 0);
            if (!pose.isEnabled()) {
                pose.setEnabled(true);
                for (PlayerEffect effect : effects) {
                    effect.setSpeed(this.timer.getFlyingSpeed());
                }
            }
        } else if (pose.isEnabled()) {
            pose.setEnabled(false);
            for (PlayerEffect effect : effects) {
                effect.setSpeed((10));
            }
        }

    }

}
