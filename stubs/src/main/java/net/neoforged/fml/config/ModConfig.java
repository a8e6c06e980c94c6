// Stand-in for the host class net.neoforged.fml.config.ModConfig: one config file of a mod (its type, spec and file name under config/).
package net.neoforged.fml.config;

import java.util.Locale;

public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final String fileName;

    // stand-in hook: made by ModContainer.registerConfig.
    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.extension() + ".toml";
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
