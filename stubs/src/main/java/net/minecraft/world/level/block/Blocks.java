// Stand-in for the host class net.minecraft.world.level.block.Blocks: a small set of vanilla blocks (hardness, collision, tags), registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;

public class Blocks {
    public static final Block AIR = register("air", new Block(0.0F, false, false));
    public static final Block STONE = register("stone", new Block(1.5F, true, false));
    public static final Block COBBLESTONE = register("cobblestone", new Block(2.0F, true, false));
    public static final Block DIRT = register("dirt", new Block(0.5F, true, false));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(0.6F, true, false));
    public static final Block SAND = register("sand", new Block(0.5F, true, false));
    public static final Block GRAVEL = register("gravel", new Block(0.6F, true, false));
    public static final Block GLASS = register("glass", new Block(0.3F, true, false));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(2.0F, true, false));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(0.2F, true, false));
    public static final Block SHORT_GRASS = register("short_grass", new Block(0.0F, false, false));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(3.0F));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(5.0F));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(3.0F));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(2.0F));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(2.5F, true, false));
    public static final Block GRINDSTONE = register("grindstone", new Block(2.0F, true, false));
    public static final Block CHEST = register("chest", new Block(2.5F, true, true));
    public static final Block OBSIDIAN = register("obsidian", new Block(50.0F, true, false));
    public static final Block BEDROCK = register("bedrock", new Block(-1.0F, true, false));
    public static final Block WATER = register("water", new LiquidBlock());

    static {
        // These tags list only the stubbed blocks, unlike the game's tags, which hold further
        // blocks.
        standin.Tags.add(BlockTags.WITHER_IMMUNE, id("bedrock"));
        standin.Tags.add(BlockTags.DRAGON_IMMUNE, id("bedrock"), id("obsidian"));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    private static Block register(String path, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceKey.create(Registries.BLOCK, id(path)), block);
        return block;
    }
}
