// Stand-in for the host class net.minecraft.server.MinecraftServer: the integrated server (run folder, seed, overworld, player list, console, ticks).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    public final List<Component> consoleMessages = new ArrayList<>(); // stand-in hook: what reached the server console
    private final ServerLevel overworld;
    private final PlayerList playerList;

    // stand-in hook
    public MinecraftServer(Path runDir, long seed) {
        this.overworld = new ServerLevel(this, seed);
        this.playerList = new PlayerList(this);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void sendSystemMessage(Component message) {
        consoleMessages.add(message);
    }

    // the server console: operator level 4, at the world spawn
    public CommandSourceStack createCommandSourceStack() {
        // Fixed at 0, 64, 0; Minecraft uses the overworld's shared spawn.
        return new CommandSourceStack(this, overworld, null, new Vec3(0.0, 64.0, 0.0), 4);
    }

    // stand-in hook: one server tick (ServerTickEvent.Pre, every entity, ServerTickEvent.Post)
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        overworld.tickEntities();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
