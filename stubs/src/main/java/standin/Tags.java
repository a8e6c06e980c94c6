// The game's tag data: which ids each tag holds (vanilla content owners fill their own tags; Holder.is(TagKey) reads them).
package standin;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Tags {
    private static final Map<TagKey<?>, Set<ResourceLocation>> CONTENTS = new HashMap<>();

    private Tags() {
    }

    public static synchronized void add(TagKey<?> tag, ResourceLocation... ids) {
        Set<ResourceLocation> set = CONTENTS.computeIfAbsent(tag, t -> new LinkedHashSet<>());
        Collections.addAll(set, ids);
    }

    public static synchronized void clear(TagKey<?> tag) {
        CONTENTS.remove(tag);
    }

    public static synchronized boolean contains(TagKey<?> tag, ResourceLocation id) {
        Set<ResourceLocation> set = CONTENTS.get(tag);
        return set != null && set.contains(id);
    }
}
