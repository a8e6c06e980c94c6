// Stand-in for the host class net.minecraft.sounds.SoundSource: the volume category a sound plays in.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE("hostile"),
    PLAYERS("players");

    private final String name;

    SoundSource(String name) {
        this.name = name;
    }
}
