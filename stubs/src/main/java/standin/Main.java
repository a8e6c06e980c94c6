// The start command: starts the game with the mod on the folder run/, prints what the mod registered, plays a short session and prints what came back.
package standin;

import com.drarivio.dxd.init.DxdModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Starts the game on the folder named by the first argument, or run/ when none is given, and
 * prints what the dxd namespace registered. It then scripts one session at x=5000: a player kills
 * a zombie and the nearby drops are listed, an Exalted Orb is used on a Smithing Table with a
 * diamond sword in the off hand, and dxd luck get runs.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        Game game = Game.start(runDir);
        System.out.println("== DIST x DIFF loaded");
        System.out.println("items: " + BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("dxd")).count());
        System.out.println("effects: " + BuiltInRegistries.MOB_EFFECT.keySet().stream().filter(id -> id.getNamespace().equals("dxd")).toList());
        System.out.println("sounds: " + BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(id -> id.getNamespace().equals("dxd")).count());
        System.out.println("creative tabs: " + BuiltInRegistries.CREATIVE_MODE_TAB.keySet());
        System.out.println("payloads: " + PayloadRegistrar.PLAY_TO_CLIENT.keySet());
        System.out.println("config: " + runDir.resolve("config/dxd-common.toml"));

        System.out.println("== A player at x=5000");
        ServerPlayer player = game.join("Steve", 5000, 64, 0);
        Zombie zombie = game.spawn(EntityType.ZOMBIE, 5000, 64, 3);
        System.out.println("zombie joined: " + zombie.getName().getString() + ", max health " + String.format("%.1f", zombie.getAttributeValue(Attributes.MAX_HEALTH)));
        game.hurt(zombie, game.source(DamageTypes.PLAYER_ATTACK, player, player), 100000.0F);
        game.tick(1);
        System.out.println("zombie killed, dead: " + zombie.isDeadOrDying());
        for (ItemEntity drop : game.level().getEntitiesOfClass(ItemEntity.class, new AABB(4990, 50, -10, 5020, 80, 10))) {
            System.out.println("  drop: " + drop.getItem().getCount() + " x " + drop.getItem().getHoverName().getString());
        }

        System.out.println("== An Exalted Orb on a sword at a Smithing Table");
        BlockPos table = new BlockPos(5001, 64, 0);
        game.level().setBlock(table, Blocks.SMITHING_TABLE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DxdModItems.EXALTED_ORB.get()));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.DIAMOND_SWORD));
        game.useItemOn(player, table);
        System.out.println("sword is now: " + player.getOffhandItem().getHoverName().getString());

        System.out.println("== /dxd luck get");
        game.command(game.sourceOf(player, 2), "dxd luck get");
        System.out.println("== Messages to " + player.getGameProfile().getName());
        for (Component message : game.messages(player)) {
            System.out.println("  " + message.getString());
        }
    }
}
