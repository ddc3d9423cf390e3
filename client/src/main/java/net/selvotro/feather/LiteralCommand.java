/*
 * A command builder whose root is a literal node named by the given string, with
 * ServerCommand::new passed to the base builder.
 */
package net.selvotro.feather;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

public class LiteralCommand extends CommandBuilder<class_2168, ServerCommand, LiteralCommand> {

	protected LiteralCommand(LiteralArgumentBuilder<class_2168> root) {
		super(root, ServerCommand::new);
	}

	public static LiteralCommand literal(String root) {
		return new LiteralCommand(class_2170.method_9247(root));
	}

}
