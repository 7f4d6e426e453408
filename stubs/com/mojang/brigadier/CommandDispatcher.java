// Stand-in for Brigadier's dispatcher: the registered command trees, and running a typed command through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    /**
     * Returns nothing in this stub, unlike Brigadier, whose register returns the built literal
     * node.
     */
    public void register(LiteralArgumentBuilder<S> command) {roots.add(command);}
    public int execute(String input, S source) throws CommandSyntaxException {
        for (LiteralArgumentBuilder<S> root : roots) {
            Integer result = root.run(input, 0, source, new HashMap<>());
            if (result != null) {return result;}
        }
        throw CommandSyntaxException.at(input, 0);
    }
}
