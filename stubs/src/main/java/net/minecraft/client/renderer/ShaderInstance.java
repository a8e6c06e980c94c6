// Stand-in for the host class net.minecraft.client.renderer.ShaderInstance: a core shader read from its json (its vertex and fragment files must exist) keeping its uniforms; nothing is compiled.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    /**
     * vertexFormat is ignored, and where the game compiles and links both programs, this stub only
     * opens and closes each file, so only a missing file fails.
     */
    public ShaderInstance(ResourceProvider resourceProvider, ResourceLocation shaderLocation, VertexFormat vertexFormat)
            throws IOException {
        this.name = shaderLocation.toString();
        JsonObject json;
        try (InputStream in = resourceProvider.open(core(shaderLocation.getNamespace(), shaderLocation.getPath(), ".json"))) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        resourceProvider.open(program(json.get("vertex").getAsString(), ".vsh")).close();
        resourceProvider.open(program(json.get("fragment").getAsString(), ".fsh")).close();
        if (json.has("uniforms")) {
            // Type and count are ignored and all values are read as floats, unlike the game, which
            // builds int and matrix uniforms by type.
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonObject uniform = element.getAsJsonObject();
                JsonArray values = uniform.getAsJsonArray("values");
                float[] initial = new float[values.size()];
                for (int i = 0; i < initial.length; i++) {
                    initial[i] = values.get(i).getAsFloat();
                }
                uniforms.put(uniform.get("name").getAsString(), new Uniform(initial));
            }
        }
    }

    private static ResourceLocation program(String name, String extension) {
        int colon = name.indexOf(':');
        return colon < 0 ? core("minecraft", name, extension)
                : core(name.substring(0, colon), name.substring(colon + 1), extension);
    }

    private static ResourceLocation core(String namespace, String path, String extension) {
        return ResourceLocation.fromNamespaceAndPath(namespace, "shaders/core/" + path + extension);
    }

    public String getName() {
        return name;
    }

    @Nullable
    public Uniform getUniform(String name) {
        return uniforms.get(name);
    }

    // stand-in hook: a copy of every uniform's current values, for the recorded draw
    public Map<String, float[]> uniformValues() {
        Map<String, float[]> copy = new LinkedHashMap<>();
        uniforms.forEach((uniformName, uniform) -> copy.put(uniformName, uniform.values().clone()));
        return copy;
    }
}
