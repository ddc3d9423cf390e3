package net.selvotro.feather;

import java.util.UUID;

/**
 * Handle returned by RenderPhaseTracker.beginPhase and passed back to endPhase.
 */
public record PhaseToken(UUID id, RenderPhase phase) {
}
