// Stand-in for the host class net.minecraft.commands.CommandSourceStack: who runs a command (player or console), with permission level; its messages reach the player's or the server console's message list.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final Vec3 position;
    private final int permissionLevel;

    // stand-in hook: the real constructor takes the full source description; entity is null for the console.
    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable Entity entity, Vec3 position, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack withPermission(int permissionLevel) {
        return new CommandSourceStack(server, level, entity, position, permissionLevel);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("only a player can run this");
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void send(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        } else {
            server.sendSystemMessage(message);
        }
    }
}
