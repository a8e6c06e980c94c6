// Stand-in for the host class net.neoforged.neoforge.network.PacketDistributor: "sends" payloads to a player: records them; for the client's own player, round-trips them through their codec and runs the client handler.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import standin.ClientWork;
import standin.DataRegistries;

public class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(player, payload);
        for (CustomPacketPayload more : payloads) {
            deliver(player, more);
        }
    }

    private static void deliver(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registered<?> registered = PayloadRegistrar.PLAY_TO_CLIENT.get(payload.type().id());
        if (registered == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was never registered");
        }
        player.receivedPayloads.add(payload);
        // Unlike NeoForge, which writes the payload to the player's connection, this stub only
        // records it in receivedPayloads, and runs the client handler in-process only when the
        // target is the local client's player.
        if (player == Minecraft.getInstance().player) {
            handle(registered, payload);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registered<T> registered, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(DataRegistries.ACCESS);
        registered.codec().encode(buffer, (T) payload);
        T received = registered.codec().decode(buffer);
        registered.handler().handle(received, task -> {
            CompletableFuture<Void> done = new CompletableFuture<>();
            ClientWork.enqueue(() -> {
                task.run();
                done.complete(null);
            });
            return done;
        });
    }
}
