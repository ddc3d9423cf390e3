package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(SoftErrorNotifier.class)
public interface SoftErrorListener {

    void onSoftError(@NotNull String slug);

}
