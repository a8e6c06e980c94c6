// Stand-in for the host class com.mojang.brigadier.exceptions.CommandSyntaxException: a command failed to parse or run; its message goes to the source.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    // stand-in hook: the real one takes an exception type and a Message.
    public CommandSyntaxException(String message) {
        super(message);
    }
}
