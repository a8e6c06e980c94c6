// Stand-in for the host class net.minecraft.tags.BlockTags: the vanilla block tag keys (LEVEL fills them in standin.Tags).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> WITHER_IMMUNE = bind("wither_immune");
    public static final TagKey<Block> DRAGON_IMMUNE = bind("dragon_immune");

    private BlockTags() {
    }

    private static TagKey<Block> bind(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}
