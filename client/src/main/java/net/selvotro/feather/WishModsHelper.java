/*
 * Exposes wish.client.mods.WishModsHelper under this package by subclassing it without additions.
 */
package net.selvotro.feather;

public class WishModsHelper extends wish.client.mods.WishModsHelper {
}
