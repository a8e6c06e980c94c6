// Stand-in for the host class net.minecraft.server.level.ServerLevel: the overworld of the integrated server (entity ticking, players, particles).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    public final List<SentParticles> particles = new ArrayList<>(); // stand-in hook: every sendParticles, in order
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    // stand-in hook
    public ServerLevel(MinecraftServer server, long seed) {
        super(false, seed);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, 64, 0);
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    @Nullable
    public Entity getEntity(UUID uniqueId) {
        return standinEntity(uniqueId);
    }

    // a player enters the level (PlayerList.placeNewPlayer); EntityJoinLevelEvent as for any entity
    public void addNewPlayer(ServerPlayer player) {
        if (!NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this)).isCanceled()) {
            entities.add(player);
            players.add(player);
        }
    }

    @Override
    public void removeEntityStandin(Entity entity) {
        players.remove(entity);
        super.removeEntityStandin(entity);
    }

    // returns how many players were near enough (32 blocks) to be sent the particles
    public <T extends ParticleOptions> int sendParticles(T type, double posX, double posY, double posZ, int particleCount,
            double xOffset, double yOffset, double zOffset, double speed) {
        particles.add(new SentParticles(type, posX, posY, posZ, particleCount, xOffset, yOffset, zOffset, speed));
        int sent = 0;
        for (ServerPlayer player : players) {
            if (player.distanceToSqr(posX, posY, posZ) < 1024.0) {
                sent++;
            }
        }
        return sent;
    }

    // stand-in hook: one server tick of every entity (a copy of the list), then the game time advances
    public void tickEntities() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved() || !entities.contains(entity)) {
                continue;
            }
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                continue;
            }
            if (entity instanceof Player player) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            }
            entity.tick();
            if (entity instanceof Player player) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        gameTime++;
    }

    // stand-in hook: one recorded sendParticles
    public record SentParticles(ParticleOptions type, double x, double y, double z, int count, double xOffset, double yOffset, double zOffset, double speed) {
    }
}
