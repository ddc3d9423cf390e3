/*
 * Immutable record of one tracked resource: its cleanup action, a display name and, when captured,
 * the stack trace from where tracking began.
 */
package net.selvotro.feather;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.jetbrains.annotations.Nullable;

@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor
public final class ResourceLeakInfo {
	private final Runnable cleanup;
	private final String name;
	/**
	 * Null when no creation trace was recorded; reportLeak then omits the origin.
	 */
	@Nullable
	private final Throwable stackTrace;
}
