package net.selvotro.feather;

/**
 * Stands for a uniform that has no value yet; it keeps the description of the uniform it fills.
 */
public record ProxyDescription(BlockMember uniform) {
}
