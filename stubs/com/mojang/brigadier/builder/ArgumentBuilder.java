// Stand-in for Brigadier's command tree builder; each builder is also the node that parses its part of a typed command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> child) {children.add(child); return self();}
    public T executes(Command<S> command) {this.command = command; return self();}
    protected abstract T self();
    // The length of the start of rest that this node takes, or -1 when it does not match
    protected abstract int take(String rest, Map<String, Object> arguments);

    // The result of the command that the input from position leads to through this node; null when this node does not match
    public Integer run(String input, int position, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        int length = take(input.substring(position), arguments);
        if (length < 0) {return null;}
        int end = position + length;
        if (end == input.length()) {
            if (command == null) {throw CommandSyntaxException.at(input, end);}
            return command.run(new CommandContext<>(arguments));
        }
        for (ArgumentBuilder<S, ?> child : children) {
            Integer result = child.run(input, end + 1, source, arguments);
            if (result != null) {return result;}
        }
        throw CommandSyntaxException.at(input, end + 1);
    }
}
