package net.selvotro.feather;

/**
 * Each constant carries its id and its translation key through Localized.
 */
public enum CommonTermType {
  
  @Localized(id = "static", translationKey = "feather.commonterm.static")
  STATIC,
  
  @Localized(id = "dynamic", translationKey = "feather.commonterm.dynamic")
  DYNAMIC
}
