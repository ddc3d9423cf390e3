/*
 * Two choices, each given a storage key and a translation key.
 */
package net.selvotro.feather;

public enum CommonTermType {
  
  @EnumOption(key = "static", translationKey = "feather.commonterm.static")
  STATIC,
  
  @EnumOption(key = "dynamic", translationKey = "feather.commonterm.dynamic")
  DYNAMIC
}
