// Stand-in for the host class net.minecraft.world.entity.TamableAnimal: an animal a player can tame and own.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends PathfinderMob implements OwnableEntity {
    @Nullable
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        // Tameness here only means that an owner UUID is set, while the game keeps a separate tame
        // flag.
        return ownerUUID != null;
    }

    public void tame(Player player) {
        ownerUUID = player.getUUID();
    }

    @Nullable
    @Override
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    @Nullable
    @Override
    public LivingEntity getOwner() {
        if (ownerUUID == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.getEntity(ownerUUID) instanceof LivingEntity owner ? owner : null;
    }
}
