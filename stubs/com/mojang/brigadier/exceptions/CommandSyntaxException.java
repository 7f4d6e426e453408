// Stand-in for Brigadier's syntax error: an unknown or incomplete command, with where it went wrong.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {super(message);}
    public static CommandSyntaxException at(String input, int cursor) {return new CommandSyntaxException("Unknown or incomplete command at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]");}
}
