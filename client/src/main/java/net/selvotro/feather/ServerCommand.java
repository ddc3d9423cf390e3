/*
 * Command registrar over class_2168 sources, built from a Brigadier literal root; CommandFactory
 * makes one from a class_7157.
 */
package net.selvotro.feather;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.class_2168;
import net.minecraft.class_7157;

public class ServerCommand extends CommandRegistrar<class_2168> {

    ServerCommand(LiteralArgumentBuilder<class_2168> root) {
        super(root);
    }

    @FunctionalInterface
    public interface CommandFactory {

        ServerCommand create(class_7157 registry);
    }
}
