// Stand-in for Brigadier's CommandSyntaxException.
package com.mojang.brigadier;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's takes an exception type and message, not a string.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
