package net.selvotro.feather;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Id, title key, icon and position of a settings page.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface SettingPageInfo {
    String id();

    String nameKey();

    String iconUrl();

    int order();
}
