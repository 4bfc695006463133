// Stand-in for Brigadier's CommandSyntaxException: thrown by the SNBT parser on bad input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
