// Stand-in for the host class net.neoforged.neoforge.common.ModConfigSpec: a config spec built from defined values; checks, corrects (defaults, comments, clamped ranges) and serves its loaded file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private ILoadedConfig loadedConfig;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> value : values) {
            value.spec = this;
        }
    }

    @Override
    public boolean isCorrect(CommentedConfig config) {
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            if (!Objects.equals(section.getValue(), config.getComment(section.getKey()))) {
                return false;
            }
        }
        for (ConfigValue<?> value : values) {
            if (!value.accepts(config.get(value.path)) || !Objects.equals(value.fileComment(), config.getComment(value.path))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void correct(CommentedConfig config) {
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            if (!value.accepts(raw)) {
                config.set(value.path, value.corrected(raw));
            }
            if (value.fileComment() != null) {
                config.setComment(value.path, value.fileComment());
            }
        }
        sectionComments.forEach(config::setComment);
    }

    @Override
    public void acceptConfig(ILoadedConfig config) {
        this.loadedConfig = config;
    }

    public void save() {
        loadedConfig.save();
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, takeComment(), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, takeComment(), min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private String takeComment() {
            String taken = comment;
            comment = null;
            return taken;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        @Override
        public T get() {
            return convert(loaded().config().get(path));
        }

        public void set(T value) {
            loaded().config().set(path, value);
        }

        private ILoadedConfig loaded() {
            if (spec == null || spec.loadedConfig == null) {
                throw new IllegalStateException("config value read before its config file was loaded");
            }
            return spec.loadedConfig;
        }

        T getDefaultValue() {
            return defaultValue;
        }

        String fileComment() {
            return comment;
        }

        abstract T convert(Object raw);

        abstract boolean accepts(Object raw);

        Object corrected(Object raw) {
            return defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        Boolean convert(Object raw) {
            return (Boolean) raw;
        }

        @Override
        boolean accepts(Object raw) {
            return raw instanceof Boolean;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }

        @Override
        boolean accepts(Object raw) {
            return (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max;
        }

        @Override
        Object corrected(Object raw) {
            if (raw instanceof Integer || raw instanceof Long) {
                return (int) Math.max(min, Math.min(max, ((Number) raw).longValue()));
            }
            return getDefaultValue();
        }

        @Override
        String fileComment() {
            // Both bounds are always written here, even when max is Integer.MAX_VALUE, where
            // NeoForge writes a one-sided range instead.
            String range = "Range: " + min + " ~ " + max;
            return super.fileComment() == null ? range : super.fileComment() + "\n" + range;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }

        @Override
        boolean accepts(Object raw) {
            return raw instanceof Double value && value >= min && value <= max;
        }

        @Override
        Object corrected(Object raw) {
            if (raw instanceof Number number && !Double.isNaN(number.doubleValue())) {
                return Math.max(min, Math.min(max, number.doubleValue()));
            }
            return getDefaultValue();
        }

        @Override
        String fileComment() {
            String range = "Range: " + min + " ~ " + max;
            return super.fileComment() == null ? range : super.fileComment() + "\n" + range;
        }
    }
}
