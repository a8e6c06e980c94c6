/*
 * Defines two server-to-client packets and the registration that wires each one to a client-side
 * handler: a loot-sound tier and a difficulty status made of distance, steps and two flags. Server
 * code calls send or sendDifficulty, each of which wraps its arguments in a payload record and
 * sends it to one player. On the client, each handler queues its work and then looks up
 * DXDLootSoundClient by name through reflection. That reflective call means this class has no
 * compile-time link to the client class, and a failed lookup is only logged.
 */
package com.drarivio.dxd.difficulty;

import com.drarivio.dxd.DxdMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Subscribed by mod id so that registerPayload runs when payload handlers are registered for the
 * "dxd" mod.
 */
@EventBusSubscriber(modid = "dxd")
public final class DXDLootSoundNetwork {
    private DXDLootSoundNetwork() {
    }

    @SubscribeEvent
    public static void registerPayload(final RegisterPayloadHandlersEvent event) {
        // The string passed here is the version for this group of payloads, so it should change
        // whenever either codec's wire format changes.
        final PayloadRegistrar registrar = event.registrar("client-signals-2");
        // Both payloads are play-phase and client-bound only, so the server never decodes them.
        registrar.playToClient(LootSoundPayload.TYPE, LootSoundPayload.STREAM_CODEC, DXDLootSoundNetwork::handleClient);
        registrar.playToClient(DifficultyPayload.TYPE, DifficultyPayload.STREAM_CODEC, DXDLootSoundNetwork::handleDifficultyClient);
    }

    /**
     * The tier is sent unchecked, and the client's play method decides what each tier value means.
     */
    public static void send(final ServerPlayer player, final int tier) {
        PacketDistributor.sendToPlayer(player, new LootSoundPayload(tier));
    }

    public static void sendDifficulty(final ServerPlayer player, final double distance, final double steps, final boolean safeZone, final boolean showInDebug) {
        PacketDistributor.sendToPlayer(player, new DifficultyPayload(distance, steps, safeZone, showInDebug));
    }

    /**
     * enqueueWork moves the reflective call off the network thread onto the client's main thread
     * before any sound is played.
     */
    private static void handleClient(final LootSoundPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                // Any missing class, missing method or access failure is a
                // ReflectiveOperationException and is logged. An exception thrown inside play is
                // wrapped as InvocationTargetException, which is also caught here.
                final Class<?> clientClass = Class.forName("com.drarivio.dxd.client.DXDLootSoundClient");
                clientClass.getMethod("play", int.class).invoke(null, payload.tier());
            } catch (final ReflectiveOperationException exception) {
                DxdMod.LOGGER.error("Could not play DIST x DIFF loot sound", exception);
            }
        });
    }

    private static void handleDifficultyClient(final DifficultyPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                final Class<?> clientClass = Class.forName("com.drarivio.dxd.client.DXDLootSoundClient");
                // The argument types must match updateDifficulty's signature exactly: double,
                // double, boolean, boolean.
                clientClass.getMethod("updateDifficulty", double.class, double.class, boolean.class, boolean.class).invoke(null, payload.distance(), payload.steps(), payload.safeZone(), payload.showInDebug());
            } catch (final ReflectiveOperationException exception) {
                DxdMod.LOGGER.error("Could not update the DIST x DIFF client difficulty", exception);
            }
        });
    }

    public record LootSoundPayload(int tier) implements CustomPacketPayload {
        public static final Type<LootSoundPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dxd", "loot_sound"));
        /**
         * A var-int costs fewer bytes for small tiers. For example, tier 3 is written as a single
         * byte instead of the four bytes of a plain int.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, LootSoundPayload> STREAM_CODEC = StreamCodec.of(
                (buffer, payload) -> buffer.writeVarInt(payload.tier()),
                buffer -> new LootSoundPayload(buffer.readVarInt()));

        @Override
        public Type<LootSoundPayload> type() {
            return TYPE;
        }
    }

    public record DifficultyPayload(double distance, double steps, boolean safeZone, boolean showInDebug) implements CustomPacketPayload {
        public static final Type<DifficultyPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dxd", "difficulty_status"));
        /**
         * The reader must consume fields in the order the writer wrote them: distance, steps,
         * safeZone, showInDebug. That is 8+8+1+1 = 18 bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DifficultyPayload> STREAM_CODEC = StreamCodec.of(
                (buffer, payload) -> {
                    buffer.writeDouble(payload.distance());
                    buffer.writeDouble(payload.steps());
                    buffer.writeBoolean(payload.safeZone());
                    buffer.writeBoolean(payload.showInDebug());
                },
                buffer -> new DifficultyPayload(buffer.readDouble(), buffer.readDouble(), buffer.readBoolean(), buffer.readBoolean()));

        @Override
        public Type<DifficultyPayload> type() {
            return TYPE;
        }
    }
}
