// Stand-in for Forge 47 (Minecraft 1.20.1): own small working code, written from the mod's calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * A config's keys (in sections), with comments, defaults and checks. Until load(file) its values are the
 * defaults, kept in memory; load reads the TOML file (night-config), corrects every missing, mistyped or out-of-range
 * value to its default (a log line each), drops unknown keys and writes the file back with the comments.
 */
public class ForgeConfigSpec {
    private static final Logger LOGGER = LogManager.getLogger();

    private final List<ConfigValue<?>> values = new ArrayList<>();
    private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
    private CommentedConfig config;
    private Path file;

    private ForgeConfigSpec() {}

    public List<ConfigValue<?>> getValues() { return List.copyOf(values); }

    /** Reads the file if there is one, corrects it, writes it back; get() answers from it afterwards. */
    public synchronized void load(Path path) {
        String name = path.getFileName().toString();
        boolean fresh = !Files.exists(path);
        CommentedConfig read = TomlFormat.newConfig(LinkedHashMap::new);
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            TomlFormat.instance().createParser().parse(path, read, ParsingMode.REPLACE, FileNotFoundAction.READ_NOTHING);
        } catch (ParsingException e) {
            LOGGER.warn("Config {} is not valid TOML ({}); it is written again with the defaults", path, e.getMessage());
            read.clear();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // the file's values, checked, in the spec's order, with the spec's comments
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            Object raw = readValue(read, v.path);
            if (v.isValid(raw)) {
                out.set(v.path, v.toStored(v.fromStored(raw)));
            } else {
                if (!fresh) LOGGER.warn("Config {}: {} was {}, corrected to the default {}", name, String.join(".", v.path),
                        raw == null ? "missing" : raw + " (" + raw.getClass().getSimpleName() + ")", v.toStored(v.defaultValue));
                out.set(v.path, v.toStored(v.defaultValue));
            }
            out.setComment(v.path, v.comment());
        }
        sectionComments.forEach(out::setComment);
        reportUnknown(read, new ArrayList<>(), name);
        this.config = out;
        this.file = path;
        save();
    }

    @Nullable
    private static Object readValue(Config cfg, List<String> path) {
        Object v = cfg;
        for (String key : path) {
            if (!(v instanceof Config c)) return null;
            v = c.valueMap().get(key);
        }
        return v;
    }

    private void reportUnknown(Config cfg, List<String> prefix, String name) {
        for (Map.Entry<String, Object> e : cfg.valueMap().entrySet()) {
            List<String> path = new ArrayList<>(prefix);
            path.add(e.getKey());
            boolean isValue = values.stream().anyMatch(v -> v.path.equals(path));
            boolean isSection = values.stream().anyMatch(v -> v.path.size() > path.size() && v.path.subList(0, path.size()).equals(path));
            if (isSection && e.getValue() instanceof Config sub) reportUnknown(sub, path, name);
            else if (!isValue && !isSection) LOGGER.warn("Config {}: unknown key {} removed", name, String.join(".", path));
        }
    }

    /** Writes the values as they are now in memory to the loaded file (nothing before load). */
    public synchronized void save() {
        if (file == null) return;
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
    }

    private static List<String> split(String path) { return List.of(path.split("\\.")); }

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();
        private final List<String> current = new ArrayList<>();
        private String[] comment;

        public Builder() {}

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder push(String section) {
            current.addAll(split(section));
            if (comment != null) spec.sectionComments.put(List.copyOf(current), commentText(comment, null));
            comment = null;
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            current.remove(current.size() - 1);
            return this;
        }

        private List<String> path(String key) {
            List<String> p = new ArrayList<>(current);
            p.addAll(split(key));
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (spec.values.stream().anyMatch(v -> v.path.equals(value.path)))
                throw new IllegalArgumentException("Config key " + String.join(".", value.path) + " defined twice");
            spec.values.add(value);
            comment = null;
            return value;
        }

        private String[] takeComment() { return comment == null ? new String[0] : comment; }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(spec, path(key), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(spec, path(key), defaultValue, min, max, takeComment()));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String key, V defaultValue) {
            return add(new EnumValue<>(spec, path(key), defaultValue, takeComment()));
        }

        public ForgeConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("build() with sections still pushed: " + current);
            CommentedConfig memory = TomlFormat.newConfig(LinkedHashMap::new);
            for (ConfigValue<?> v : spec.values) {
                memory.set(v.path, v.toStored(v.defaultValue));
                memory.setComment(v.path, v.comment());
            }
            spec.config = memory;
            return spec;
        }
    }

    private static String commentText(String[] lines, String extra) {
        List<String> all = new ArrayList<>(Arrays.asList(lines));
        if (extra != null) all.add(extra);
        return all.stream().map(l -> " " + l).collect(Collectors.joining("\n"));
    }

    /** One key: get() reads the current value, set() changes it in memory, save() writes the file. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final ForgeConfigSpec spec;
        final List<String> path;
        final T defaultValue;
        private final String[] comment;

        ConfigValue(ForgeConfigSpec spec, List<String> path, T defaultValue, String[] comment) {
            this.spec = spec;
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        String comment() { return commentText(comment, extraComment()); }
        String extraComment() { return null; }

        boolean isValid(Object raw) { return raw != null && defaultValue.getClass().isInstance(raw); }
        @SuppressWarnings("unchecked") T fromStored(Object raw) { return (T) raw; }
        Object toStored(Object value) { return value; }

        @Override
        public T get() {
            synchronized (spec) {
                if (spec.config == null) return defaultValue;
                Object raw = spec.config.get(path);
                return isValid(raw) ? fromStored(raw) : defaultValue;
            }
        }

        public void set(T value) {
            synchronized (spec) {
                if (spec.config == null) throw new IllegalStateException("Config " + String.join(".", path) + " set before its spec was built");
                spec.config.set(path, toStored(value));
            }
        }

        public void save() { spec.save(); }

        @Override public String toString() { return String.join(".", path) + "=" + get(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ForgeConfigSpec spec, List<String> path, boolean defaultValue, String[] comment) {
            super(spec, path, defaultValue, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(ForgeConfigSpec spec, List<String> path, int defaultValue, int min, int max, String[] comment) {
            super(spec, path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override String extraComment() { return "Range: " + min + " ~ " + max; }

        @Override
        boolean isValid(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte)) return false;
            long v = ((Number) raw).longValue();
            // A whole number outside min ~ max fails this check, so load() replaces it with the
            // default, unlike Forge, which clamps it to the nearer bound. For example, with range
            // 0 ~ 100 and default 20, a stored 150 becomes 20 in this stub but 100 in Forge.
            return v >= min && v <= max;
        }

        @Override Integer fromStored(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class EnumValue<V extends Enum<V>> extends ConfigValue<V> {
        private final Class<V> type;

        EnumValue(ForgeConfigSpec spec, List<String> path, V defaultValue, String[] comment) {
            super(spec, path, defaultValue, comment);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        String extraComment() {
            return "Allowed Values: " + Arrays.stream(type.getEnumConstants()).map(Enum::name).collect(Collectors.joining(", "));
        }

        @Override boolean isValid(Object raw) { return fromStored(raw) != null; }

        /** The constant named (case ignored), or null. */
        @Override
        V fromStored(Object raw) {
            if (type.isInstance(raw)) return type.cast(raw);
            if (!(raw instanceof String s)) return null;
            for (V c : type.getEnumConstants()) if (c.name().equalsIgnoreCase(s)) return c;
            return null;
        }

        @Override Object toStored(Object value) { return ((Enum<?>) value).name(); }
    }
}
