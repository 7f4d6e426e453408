// Stand-in for Brigadier's argument node; the mod's arguments are greedy, so it takes the rest of the typed command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {this.name = name; this.type = type;}
    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {return new RequiredArgumentBuilder<>(name, type);}
    @Override protected RequiredArgumentBuilder<S, T> self() {return this;}
    @Override protected int take(String rest, Map<String, Object> arguments) {
        if (rest.isBlank()) {return -1;}
        arguments.put(name, type.parse(rest));
        return rest.length();
    }
}
