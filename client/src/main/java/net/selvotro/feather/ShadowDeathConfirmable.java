package net.selvotro.feather;

/**
 * Declares a single hook, dawn$confirmShadowDeath, for implementing types to provide.
 */
public interface ShadowDeathConfirmable {
    void dawn$confirmShadowDeath();
}
