// The game's part: a singleplayer game (integrated server and client) with the mod loaded, driven by the start command and the tests.
package standin;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class Game {
    public static final long SEED = 20261210L;

    private final ModLoading mods;
    private final MinecraftServer server;
    private final Commands commands = new Commands();
    private final Map<UUID, CompoundTag> savedPlayerData = new HashMap<>();
    private final Map<UUID, List<ItemStack>> savedInventories = new HashMap<>();
    private final Map<ResourceLocation, LootTable> lootTables = new HashMap<>();
    private GuiGraphics frame;

    private Game(Path runDir) {
        mods = ModLoading.load(runDir, Dist.CLIENT);
        server = new MinecraftServer(runDir, SEED);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        // Only these six vanilla tables are built and passed through LootTableLoadEvent, whereas
        // the game loads every table from its data packs.
        for (String path : List.of("chests/simple_dungeon", "chests/village/village_weaponsmith", "chests/ancient_city", "chests/end_city_treasure",
                "chests/bastion_treasure", "entities/zombie")) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
            LootTable table = LootTable.standinVanilla(id);
            NeoForge.EVENT_BUS.post(new LootTableLoadEvent(id, table));
            lootTables.put(id, table);
        }
        Minecraft.start(server.overworld());
    }

    public static Game start(Path runDir) {
        return new Game(runDir);
    }

    public ModLoading mods() {
        return mods;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public ServerPlayer join(String name, double x, double y, double z) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, level(), new GameProfile(id, name));
        CompoundTag saved = savedPlayerData.remove(id);
        if (saved != null) {
            player.load(saved);
        }
        player.moveTo(x, y, z, 0.0F, 0.0F);
        List<ItemStack> items = savedInventories.remove(id);
        if (items != null) {
            for (int slot = 0; slot < items.size(); slot++) {
                player.getInventory().setItem(slot, items.get(slot));
            }
        }
        server.getPlayerList().placeNewPlayer(player);
        Minecraft.getInstance().player = player;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPlayerData.put(player.getUUID(), player.saveWithoutId(new CompoundTag()));
        List<ItemStack> items = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            items.add(player.getInventory().getItem(slot).copy());
        }
        savedInventories.put(player.getUUID(), items);
        server.getPlayerList().remove(player);
        if (Minecraft.getInstance().player == player) {
            Minecraft.getInstance().player = null;
        }
    }

    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level());
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        return level().addFreshEntity(entity) ? entity : null;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            ClientWork.runQueued();
        }
    }

    public DamageSource source(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        Holder<DamageType> holder = level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type);
        return new DamageSource(holder, direct, causing);
    }

    public boolean hurt(Entity target, DamageSource source, float amount) {
        return target.hurt(source, amount);
    }

    public CommandSourceStack sourceOf(ServerPlayer player, int permissionLevel) {
        return player.createCommandSourceStack().withPermission(permissionLevel);
    }

    public CommandSourceStack console() {
        return server.createCommandSourceStack();
    }

    public int command(CommandSourceStack source, String command) {
        return commands.performPrefixedCommand(source, command);
    }

    public InteractionResult useItemOn(ServerPlayer player, BlockPos pos) {
        // Only the RightClickBlock event runs here: if no listener cancels it the result is PASS,
        // with none of the block's own use or the held item's use on the block that the game
        // performs next.
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos));
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    // right-click in the air with the main hand; food (when it may be eaten) is eaten to the end
    public InteractionResult useItem(ServerPlayer player) {
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        // Only food gets a use here; any other held item passes, whereas in the game items such as
        // potions or buckets act on a right-click in the air.
        FoodProperties food = player.getMainHandItem().get(DataComponents.FOOD);
        if (food == null) {
            return InteractionResult.PASS;
        }
        if (!food.canAlwaysEat() && !player.getAbilities().invulnerable && player.getFoodData().getFoodLevel() >= 20) {
            return InteractionResult.FAIL;
        }
        player.startUsingItem(InteractionHand.MAIN_HAND);
        while (player.isUsingItem()) {
            tick(1);
        }
        return InteractionResult.CONSUME;
    }

    // one roll of a loaded table (as modified by LootTableLoadEvent) with its own seed
    public List<ItemStack> rollChest(ResourceLocation lootTable, long seed) {
        return lootTables.get(lootTable).standinRoll(RandomSource.create(seed));
    }

    // the name line, the lore, then ItemTooltipEvent
    public List<Component> tooltip(ItemStack stack, Player player) {
        // Only the name, the lore lines and what listeners add appear, with none of the
        // enchantment, attribute or advanced lines the game's tooltip adds.
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        lines.addAll(stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines());
        return NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines)).getToolTip();
    }

    // draws the main-hand bow for drawTicks (use events every tick) and looses it; each arrow that joined then hits
    // the target and, if it pierced or bounced, flies on to the ground (no target: straight to the ground ahead)
    public List<AbstractArrow> shoot(ServerPlayer player, int drawTicks, Entity target) {
        player.startUsingItem(InteractionHand.MAIN_HAND);
        tick(drawTicks);
        AABB near = player.getBoundingBox().inflate(4.0);
        List<AbstractArrow> before = level().getEntitiesOfClass(AbstractArrow.class, near);
        player.releaseUsingItem();
        List<AbstractArrow> arrows = new ArrayList<>(level().getEntitiesOfClass(AbstractArrow.class, near));
        arrows.removeAll(before);
        // Arrows here never travel tick by tick as in the game: each new one is made to hit the
        // target at once, then the ground at a point five times its velocity further on, at the
        // shooter's height.
        for (AbstractArrow arrow : arrows) {
            if (target != null) {
                arrow.impactStandin(new EntityHitResult(target));
            }
            if (!arrow.isRemoved()) {
                Vec3 from = target != null ? target.position() : arrow.position();
                Vec3 flight = arrow.getDeltaMovement().scale(5.0);
                Vec3 end = new Vec3(from.x + flight.x, player.getY(), from.z + flight.z);
                arrow.impactStandin(new BlockHitResult(end, Direction.UP, BlockPos.containing(end.x, end.y - 1.0, end.z), false));
            }
        }
        return arrows;
    }

    public List<Component> messages(ServerPlayer player) {
        return player.receivedMessages;
    }

    public List<Component> consoleMessages() {
        return server.consoleMessages;
    }

    public List<String> debugText() {
        return Minecraft.getInstance().debugText();
    }

    // the frame's recorded fills, strings, blits and shader draws
    public GuiGraphics renderFrame() {
        frame = Minecraft.getInstance().renderFrame();
        return frame;
    }

    public List<ResourceLocation> playedSounds() {
        return Minecraft.getInstance().getSoundManager().played;
    }

    // textures blitted in the last frame
    public List<ResourceLocation> blits() {
        return frame == null ? List.of() : frame.blits.stream().map(GuiGraphics.Blit::texture).toList();
    }

    public Screen openConfigScreen(String modId) {
        Screen modList = new Screen(Component.literal("Mods")) {
        };
        Minecraft.getInstance().setScreen(modList);
        ModContainer container = mods.container(modId);
        Minecraft.getInstance().setScreen(container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow().createScreen(container, modList));
        return Minecraft.getInstance().screen;
    }
}
