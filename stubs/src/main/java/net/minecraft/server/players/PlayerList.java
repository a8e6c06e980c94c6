// Stand-in for the host class net.minecraft.server.players.PlayerList: the players on the server and broadcasts to them.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    // stand-in hook
    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    // stand-in hook (the real one takes the connection): the player joins the list and its level
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
    }

    public void remove(ServerPlayer player) {
        player.serverLevel().removeEntityStandin(player);
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID playerUUID) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(playerUUID)) {
                return player;
            }
        }
        return null;
    }

    // to the server console and every player (true: shown as an action-bar line)
    public void broadcastSystemMessage(Component message, boolean bypassHiddenChat) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, bypassHiddenChat);
        }
    }
}
