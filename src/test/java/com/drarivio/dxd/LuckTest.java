/*
 * Checks the two sources of artifact luck: lucky clovers, which grant a timed luck boost effect,
 * and the operator-only "/dxd luck" command, which adds to a stored command luck. It also checks
 * that the clover chances for each chest tier reach the loot tables. One game is shared by the
 * class, and each test joins its own player so effects and command luck don't leak between tests.
 * chestTiers saves changed chances and starts a second game in the same directory, because the
 * tables are read only when a game starts.
 */
package com.drarivio.dxd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.init.DxdModItems;
import com.drarivio.dxd.init.DxdModMobEffects;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class LuckTest {
    @TempDir
    static Path runDir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(runDir);
    }

    private static String last(List<Component> messages) {
        return messages.get(messages.size() - 1).getString();
    }

    private static int boost(ServerPlayer player) {
        // Remaining ticks of the luck boost; this throws if the effect is absent.
        return player.getEffect(DxdModMobEffects.LUCK_BOOST).getDuration();
    }

    private static void eat(ServerPlayer player, Item clover) {
        // A new stack of one clover each time, so the eaten stack must be used up.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(clover));
        game.useItem(player);
    }

    @Test
    void luckyClovers() {
        ServerPlayer player = game.join("Clover", 0, 64, 0);
        AttributeInstance luck = player.getAttribute(Attributes.LUCK);
        luck.setBaseValue(10);
        eat(player, DxdModItems.LUCKY_CLOVER.get());
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(24000, boost(player));
        // Eating a clover raises luck from base 10 to 25, a factor of 2.5.
        assertEquals(25.0, luck.getValue(), 1e-9);
        eat(player, DxdModItems.LUCKY_CLOVER.get());
        assertEquals(48000 - 32, boost(player)); // the first counted down for the 32 ticks of eating the second
        // A second clover extends the boost but doesn't stack the luck.
        assertEquals(25.0, luck.getValue(), 1e-9);
    }

    @Test
    void dxdLuckCommand() {
        ServerPlayer player = game.join("Lucky", 5000, 64, 0);
        CommandSourceStack op = game.sourceOf(player, 2);
        // The command returns 1 on success.
        assertEquals(1, game.command(op, "dxd luck 25"));
        assertEquals("Added 25.00 Luck. DXD command Luck is now 25.00.", last(game.messages(player)));
        game.command(op, "dxd luck get");
        // x 5000 counts as 4 distance steps in this report.
        assertTrue(last(game.messages(player)).startsWith("Artifact Luck: 25.00 total (25.00 from /dxd luck). Luck 1.41x | distance 4.00 steps = "));
        eat(player, DxdModItems.LUCKY_CLOVER.get());
        game.command(op, "dxd luck get");
        // Clover and command luck combine: 25 times 2.5 gives 62.50 total, while the command share
        // stays 25.
        assertTrue(last(game.messages(player)).startsWith("Artifact Luck: 62.50 total (25.00 from /dxd luck)."));
        assertEquals(1, game.command(op, "dxd luck reset"));
        assertEquals("DXD command Luck reset.", last(game.messages(player)));
        game.command(op, "dxd luck get");
        assertTrue(last(game.messages(player)).startsWith("Artifact Luck: 0.00 total (0.00 from /dxd luck)."));
    }

    @Test
    void chestTiers() {
        ResourceLocation ancient = ResourceLocation.withDefaultNamespace("chests/ancient_city");
        ResourceLocation dungeon = ResourceLocation.withDefaultNamespace("chests/simple_dungeon");
        DXDConfig.Common c = DXDConfig.COMMON;
        List<ModConfigSpec.DoubleValue> chances = List.of(c.commonLuckyCloverChance, c.commonGoldenCloverChance,
                c.adventureLuckyCloverChance, c.adventureGoldenCloverChance, c.eliteLuckyCloverChance, c.eliteGoldenCloverChance);
        List<Double> before = chances.stream().map(ModConfigSpec.DoubleValue::get).toList();
        // Same order as chances: common lucky 1, golden 0; adventure lucky 0, golden 1; elite
        // lucky 1, golden 0. Any clover that appears shows its tier.
        double[] certain = {1, 0, 0, 1, 1, 0};
        try {
            for (int i = 0; i < certain.length; i++) {
                chances.get(i).set(certain[i]);
            }
            // The chances must reach the config file, or the restarted game would load the old
            // values.
            DXDConfig.COMMON_SPEC.save();
            Game restarted = Game.start(runDir); // a server restart loads the tables anew
            // The weaponsmith chest is common tier: each of the 20 rolls gives one Lucky Clover.
            assertEquals(List.of(20, 0), cloverRolls(restarted, ResourceLocation.withDefaultNamespace("chests/village/village_weaponsmith"), 20));
            // Dungeon chests are adventure tier, so each roll gives a Golden Lucky Clover.
            assertEquals(List.of(0, 20), cloverRolls(restarted, dungeon, 20));
            assertEquals(List.of(20, 0), cloverRolls(restarted, ancient, 20));
            assertEquals(List.of(20, 0), cloverRolls(restarted, ResourceLocation.withDefaultNamespace("chests/bastion_treasure"), 20));
            // Mob loot tables get no clovers.
            assertEquals(List.of(0, 0), cloverRolls(restarted, ResourceLocation.withDefaultNamespace("entities/zombie"), 20));
        } finally {
            // Puts the previous chances back in memory so the shared game's later tests see them.
            for (int i = 0; i < certain.length; i++) {
                chances.get(i).set(before.get(i));
            }
        }
    }

    // Lucky and Golden Lucky Clovers over that many rolls
    private static List<Integer> cloverRolls(Game on, ResourceLocation table, int rolls) {
        int lucky = 0;
        int golden = 0;
        for (int seed = 0; seed < rolls; seed++) {
            // Each roll uses its own seed offset from Game.SEED, so results repeat from run to
            // run.
            for (ItemStack stack : on.rollChest(table, Game.SEED + seed)) {
                lucky += stack.is(DxdModItems.LUCKY_CLOVER.get()) ? stack.getCount() : 0;
                golden += stack.is(DxdModItems.GOLDEN_LUCKY_CLOVER.get()) ? stack.getCount() : 0;
            }
        }
        return List.of(lucky, golden);
    }

    @Test
    void nonOperatorAndConsoleRefused() {
        ServerPlayer player = game.join("Plain", 0, 64, 0);
        // Permission level 0 is refused: the command returns 0 and luck stays at 0.
        assertEquals(0, game.command(game.sourceOf(player, 0), "dxd luck 5"));
        assertEquals(0.0, player.getAttribute(Attributes.LUCK).getValue());
        // The console has no player to report on, so "get" fails.
        assertEquals(0, game.command(game.console(), "dxd luck get"));
    }

    @Test
    void luckMultiplierFloorAndOverflow() {
        ServerPlayer player = game.join("Extreme", 0, 64, 0);
        CommandSourceStack op = game.sourceOf(player, 2);
        game.command(op, "dxd luck -1000");
        game.command(op, "dxd luck get");
        // A large negative luck is floored at a 0.25x multiplier.
        assertTrue(last(game.messages(player)).contains(" Luck 0.25x |"));
        game.command(op, "dxd luck reset");
        // The number 1 followed by 308 zeros is 1e308. Two of them sum past the largest double, so
        // the total is capped at Double.MAX_VALUE instead of becoming infinite.
        String huge = "1" + "0".repeat(308);
        game.command(op, "dxd luck " + huge);
        game.command(op, "dxd luck " + huge);
        // Formatted with Locale.ROOT so the decimal point matches the mod's messages on any
        // machine.
        String max = String.format(Locale.ROOT, "%.2f", Double.MAX_VALUE);
        assertTrue(last(game.messages(player)).endsWith("DXD command Luck is now " + max + "."));
        game.command(op, "dxd luck get");
        assertTrue(last(game.messages(player)).contains(" Luck " + max + "x |"));
    }
}
