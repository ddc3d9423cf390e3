package net.selvotro.feather.gradle.obfuscation;

/**
 * Marks an element to be left unobfuscated.
 */
public @interface DontObfuscate {
}
