// Stand-in for the host class net.minecraft.world.entity.OwnableEntity: an entity with an owning player (tamed animals).
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();

    @Nullable
    LivingEntity getOwner();
}
