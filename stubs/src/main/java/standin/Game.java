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
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class Game {
    public static final long SEED = 20261210L;

    private final ModLoading mods;
    private final MinecraftServer server;
    private final Commands commands = new Commands();
    private final Map<UUID, CompoundTag> savedPlayerData = new HashMap<>();
    private final Map<UUID, List<ItemStack>> savedInventories = new HashMap<>();

    private Game(Path runDir) {
        mods = ModLoading.load(runDir, Dist.CLIENT);
        server = new MinecraftServer(runDir, SEED);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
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
        Holder<DamageType> holder = level().registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE).getHolderOrThrow(type);
        return new DamageSource(holder, direct, causing);
    }

    public boolean hurt(LivingEntity target, DamageSource source, float amount) {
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
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos));
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    public List<Component> messages(ServerPlayer player) {
        return player.receivedMessages;
    }

    public List<Component> consoleMessages() {
        return server.consoleMessages;
    }
}
