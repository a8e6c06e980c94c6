// Stand-in for the host class net.minecraft.client.sounds.SoundManager: records the location of every sound the client plays.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    public final List<ResourceLocation> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        // Only records the location, so nothing is heard, unlike Minecraft.
        played.add(sound.getLocation());
    }
}
