// Stand-in for Brigadier's literal node: one fixed word.
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {this.literal = literal;}
    public static <S> LiteralArgumentBuilder<S> literal(String name) {return new LiteralArgumentBuilder<>(name);}
    @Override protected LiteralArgumentBuilder<S> self() {return this;}
    @Override protected int take(String rest, Map<String, Object> arguments) {return rest.equals(literal) || rest.startsWith(literal + " ") ? literal.length() : -1;}
}
