/*
 * Neutral type descriptor: resolve always gives ALWAYS, size is zero, and combining with a parent
 * returns that parent unchanged.
 */
package net.selvotro.feather;

public class AndExpression extends TypeDescriptor {
	@Override
	public ActivationResult resolve(ConfigElement element) {
		return ActivationResult.ALWAYS;
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public TypeDescriptor combine(TypeDescriptor parent) {
		return parent;
	}

	@Override
	public String toString() {
		return "&";
	}
}
