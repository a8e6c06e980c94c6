/*
 * Registers an operator-only /dxd luck command tree and reports how Luck feeds the loot
 * multipliers. The add and reset branches edit one permanent ADD_VALUE modifier on the player's
 * Luck attribute, keyed by COMMAND_LUCK_ID. The get branch recomputes effective Luck through
 * getEffectiveLuck and converts it with luckMultiplier. It then combines that with the distance
 * multiplier and configured rates to print artifact and currency multipliers. getEffectiveLuck and
 * luckMultiplier are public and keep no state of their own.
 */
package com.drarivio.dxd.difficulty;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.drarivio.dxd.config.DXDConfig;
import com.drarivio.dxd.procedures.ProDifficultyScaleProcedure;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Admin commands for DIST x DIFF.
 *
 *   /dxd luck <amount>  - adds a command-only Luck attribute modifier
 *   /dxd luck get       - explains effective Luck and linked multipliers
 *   /dxd luck reset     - permanently removes only DXD's command modifier
 *
 * The command modifier is ADD_VALUE, so it participates in the exponent without
 * touching another mod's Luck modifiers.
 */
@EventBusSubscriber(modid = "dxd")
public final class DXDCommands {
    /**
     * Fixed id that lets add, get and reset find the same modifier; addOrReplacePermanentModifier
     * keys on it, so repeated /dxd luck calls update one modifier instead of stacking several.
     */
    private static final ResourceLocation COMMAND_LUCK_ID =
            ResourceLocation.fromNamespaceAndPath("dxd", "command_luck");

    private DXDCommands() {}

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // Permission level 2 is checked once on the root literal, so it gates every subcommand;
        // the numeric amount argument and the get and reset literals sit side by side under luck.
        event.getDispatcher().register(
                Commands.literal("dxd")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("luck")
                                .then(Commands.argument("amount", DoubleArgumentType.doubleArg())
                                        .executes(ctx -> addLuck(ctx,
                                                DoubleArgumentType.getDouble(ctx, "amount"))))
                                .then(Commands.literal("get").executes(DXDCommands::getLuck))
                                .then(Commands.literal("reset").executes(DXDCommands::resetLuck))));
    }

    private static int addLuck(CommandContext<CommandSourceStack> ctx, double amount)
            throws CommandSyntaxException {
        // Throws a command syntax error when the source is not a player, such as the server
        // console, so every subcommand acts only on the calling player.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        AttributeInstance luck = player.getAttribute(Attributes.LUCK);
        if (luck == null) {
            // Returns 0 and sends no chat message when the player has no Luck attribute instance.
            return 0;
        }
        AttributeModifier existing = luck.getModifier(COMMAND_LUCK_ID);
        // Amounts accumulate: with 3 already applied, /dxd luck 2 stores 5, and a negative amount
        // lowers the stored value.
        double previous = existing == null ? 0.0 : existing.amount();
        double updated = previous + amount;
        if (!Double.isFinite(updated)) {
            // An overflow to infinity, for example 1e308 already stored plus an amount of 1e308,
            // is clamped to the largest finite double with the same sign, so the stored modifier
            // stays finite.
            updated = Math.copySign(Double.MAX_VALUE, updated);
        }
        // Copied into an effectively final local so the message lambda below can capture it.
        double newAmount = updated;
        luck.addOrReplacePermanentModifier(new AttributeModifier(
                COMMAND_LUCK_ID, newAmount, AttributeModifier.Operation.ADD_VALUE));

        ctx.getSource().sendSuccess(() -> Component.literal(
                "Added " + format(amount) + " Luck. DXD command Luck is now "
                        + format(newAmount) + ".").withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int getLuck(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        AttributeInstance luck = player.getAttribute(Attributes.LUCK);
        if (luck == null) {
            return 0;
        }
        AttributeModifier existing = luck.getModifier(COMMAND_LUCK_ID);
        double commandLuck = existing == null ? 0.0 : existing.amount();
        double effectiveLuck = getEffectiveLuck(player);
        double luckMultiplier = luckMultiplier(effectiveLuck);
        double distanceSteps = ProDifficultyScaleProcedure.getDistanceSteps(
                player.level(), player.getX(), player.getZ());
        double distanceMultiplier = DXDMinibossManager.distanceLootMultiplier(distanceSteps);
        double tierRate = DXDConfig.COMMON.tierLootRateMultiplier.get();
        // With a luck multiplier of 2, a distance multiplier of 1.5 and a tier rate of 1, the
        // artifact multiplier is 3.
        double artifactChance = luckMultiplier * distanceMultiplier * tierRate;
        // In the safe zone the configured currency multiplier replaces the distance multiplier.
        double safeCurrencyRate = distanceSteps <= 0.0
                ? DXDConfig.COMMON.safeZoneCurrencyMultiplier.get() : distanceMultiplier;
        double currencyRate = luckMultiplier * safeCurrencyRate
                * DXDConfig.COMMON.normalCurrencyRateMultiplier.get();

        // Negative distance steps print as 0 in the message, while the raw value still drives the
        // multipliers above; the currency figure excludes Looting.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Artifact Luck: " + format(effectiveLuck) + " total ("
                        + format(commandLuck) + " from /dxd luck). ")
                .append(Component.literal(
                        "Luck " + format(luckMultiplier) + "x | distance "
                                + format(Math.max(0.0, distanceSteps)) + " steps = "
                                + format(distanceMultiplier) + "x | tier rate "
                                + format(tierRate) + "x. ")
                        .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("LG/DC/CS " + format(artifactChance) + "x")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                .append(Component.literal(" | standard currency "
                        + format(currencyRate) + "x (before Looting).")), false);
        return 1;
    }

    private static int resetLuck(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        AttributeInstance luck = player.getAttribute(Attributes.LUCK);
        if (luck == null) {
            return 0;
        }
        // Removes only the DXD command modifier; the base value and Luck modifiers with other ids
        // stay untouched.
        luck.removeModifier(COMMAND_LUCK_ID);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "DXD command Luck reset.").withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }

    private static String format(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the server's default locale
        // is, so 1.5 prints as "1.50".
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Computes effective Luck from the attribute: base value plus all flat
     * modifiers, then percentages of that flat sum, then multipliers of the
     * resulting total.
     */
    public static double getEffectiveLuck(ServerPlayer player) {
        AttributeInstance luck = player.getAttribute(Attributes.LUCK);
        if (luck == null) {
            return 0.0;
        }
        double flat = luck.getBaseValue();
        // The command modifier is skipped here and added once below through getModifier, so it
        // counts exactly once in the flat sum.
        for (AttributeModifier modifier : luck.getModifiers()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE
                    && !modifier.id().equals(COMMAND_LUCK_ID)) {
                flat += modifier.amount();
            }
        }
        AttributeModifier commandModifier = luck.getModifier(COMMAND_LUCK_ID);
        if (commandModifier != null) {
            flat += commandModifier.amount();
        }

        double afterBasePct = flat;
        // Each ADD_MULTIPLIED_BASE scales the flat sum, not the running value, so two +0.5
        // modifiers on a flat 4 give 4 + 2 + 2 = 8.
        for (AttributeModifier modifier : luck.getModifiers()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                afterBasePct += flat * modifier.amount();
            }
        }
        double total = afterBasePct;
        // ADD_MULTIPLIED_TOTAL modifiers compound: 8 with two +0.5 modifiers gives 8 × 1.5 × 1.5 =
        // 18. No clamping to the attribute's range happens here.
        for (AttributeModifier modifier : luck.getModifiers()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                total *= 1.0 + modifier.amount();
            }
        }
        return total;
    }

    public static double luckMultiplier(double luck) {
        // Luck is divided by the configured Luck per doubling, floored at 1 so a zero or negative
        // setting cannot divide by zero or flip the sign; at 10 per doubling, Luck 20 gives
        // exponent 2 and multiplier 4.
        double exponent = luck
                / Math.max(1.0, DXDConfig.COMMON.luckPerRarityDoubling.get());
        // Math.pow(2, 1024) would overflow to infinity, so large exponents return the largest
        // finite double instead.
        if (exponent >= 1023.0) {
            return Double.MAX_VALUE;
        }
        // Negative Luck shrinks the multiplier but never below 0.25: Luck -30 at 10 per doubling
        // gives 2^-3 = 0.125, which is raised to 0.25.
        return Math.max(0.25, Math.pow(2.0, exponent));
    }
}
