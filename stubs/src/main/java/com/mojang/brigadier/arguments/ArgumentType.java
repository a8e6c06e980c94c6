// Stand-in for the host class com.mojang.brigadier.arguments.ArgumentType: parses one argument; here from one space-free token (the real one reads from a StringReader).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    // stand-in hook: parses a whole token.
    T parse(String token) throws CommandSyntaxException;
}
