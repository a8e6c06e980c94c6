// Stand-in for the host class net.minecraft.client.resources.sounds.SimpleSoundInstance: a sound event played as-is (UI sounds).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;

    private SimpleSoundInstance(ResourceLocation location) {
        this.location = location;
    }

    /**
     * Pitch and volume are ignored here and only the sound's location is kept, unlike the real
     * forUI, which stores both.
     */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation());
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }
}
