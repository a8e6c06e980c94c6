// Stand-in for the host class net.neoforged.neoforge.network.registration.PayloadRegistrar: records each play-to-client payload's codec and handler for PacketDistributor.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    // stand-in hook: every registered play-to-client payload by type id (cleared by standin.ModLoading before registration).
    public static final Map<ResourceLocation, Registered<?>> PLAY_TO_CLIENT = new LinkedHashMap<>();

    // stand-in hook: made by RegisterPayloadHandlersEvent.registrar (the network version is not checked here).
    public PayloadRegistrar() {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (PLAY_TO_CLIENT.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        PLAY_TO_CLIENT.put(type.id(), new Registered<>(codec, handler));
        return this;
    }

    // stand-in hook: one registered payload (codec, handler).
    public record Registered<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
