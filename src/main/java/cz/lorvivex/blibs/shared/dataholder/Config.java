package cz.lorvivex.blibs.shared.dataholder;

import cz.lorvivex.blibs.shared.utils.NumberUtils;
import cz.lorvivex.blibs.shared.utils.StringUtils;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A YAML file held as nested maps. Paths name nested keys with dots ("Redis.Host").
 */
public class Config {
    private final File file;
    private final Map<String, Object> root;

    /**
     * Loads the file when it exists; otherwise starts empty, and saving creates it.
     */
    public Config(String filePath) {
        this.file = new File(filePath);
        Map<String, Object> loaded = null;
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                loaded = section(normalize(new Yaml().load(reader)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        this.root = loaded == null ? new LinkedHashMap<>() : loaded;
    }

    /**
     * Copies the resource bundled in the plug-in to file in the plug-in's data folder when that
     * file is not there yet, then loads it. An existing file is left as the user made it.
     *
     * @param extra sections of user-made entries; unused, as no defaults are merged in.
     */
    public static Config loadFromPlugin(Object plugin, String resource, String file, String... extra) {
        File target = new File(Universal.getPath(plugin), file);
        if (!target.exists()) {
            try (InputStream in = plugin.getClass().getClassLoader().getResourceAsStream(resource)) {
                if (in == null) throw new IllegalArgumentException("The plug-in has no resource " + resource);
                target.getAbsoluteFile().getParentFile().mkdirs();
                Files.copy(in, target.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new Config(target.getPath());
    }

    /**
     * A file relative to the plug-in's data folder.
     */
    public static Config loadFromFile(Object plugin, String relativePath) {
        return new Config(new File(Universal.getPath(plugin), relativePath).getPath());
    }

    public static Config loadFromFile(String path) {
        return new Config(path);
    }

    public void save() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                new Yaml(options).dump(root, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Config saveYaml() {
        save();
        return this;
    }

    /**
     * Creates the sections on the way. A null value removes the key.
     */
    public Config set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Map<String, Object> next = section(map.get(keys[i]));
            if (next == null) {
                next = new LinkedHashMap<>();
                map.put(keys[i], next);
            }
            map = next;
        }
        if (value == null) map.remove(keys[keys.length - 1]);
        else map.put(keys[keys.length - 1], value);
        return this;
    }

    /**
     * The value at the path (a section comes as a map), or null.
     */
    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) return null;
            value = map.get(key);
        }
        return value;
    }

    public boolean exists(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : String.valueOf(value);
    }

    public String getStringCC(String path) {
        return StringUtils.cc(getString(path));
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        if (value instanceof Number number) return number.intValue();
        return value == null ? def : NumberUtils.getInt(String.valueOf(value), def);
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof Number number) return number.longValue();
        return value == null ? 0 : NumberUtils.getLong(String.valueOf(value));
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean bool) return bool;
        return value != null && NumberUtils.getBoolean(String.valueOf(value));
    }

    /**
     * A new list the caller may change; empty when the path holds no list. A set (as ItemUtils
     * saves item flags) reads as a list too.
     */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof java.util.Collection<?> values) {
            for (Object value : values) list.add(String.valueOf(value));
        }
        return list;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                list.add(value instanceof Number number ? number.intValue() : NumberUtils.getInt(String.valueOf(value)));
            }
        }
        return list;
    }

    /**
     * Top-level keys, or with deep every path, a section before the keys inside it.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        addKeys(keys, root, "", deep);
        return keys;
    }

    /**
     * The keys directly inside the section at the path; empty when there is no section.
     */
    public Set<String> getKeys(String path) {
        return getKeys(path, false);
    }

    /**
     * Keys inside the section at the path, relative to it; with deep also the nested ones.
     */
    public Set<String> getKeys(String path, boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        Map<String, Object> map = section(get(path));
        if (map != null) addKeys(keys, map, "", deep);
        return keys;
    }

    public File getFile() {
        return file;
    }

    private static void addKeys(Set<String> keys, Map<String, Object> map, String prefix, boolean deep) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(prefix + entry.getKey());
            Map<String, Object> child = section(entry.getValue());
            if (deep && child != null) addKeys(keys, child, prefix + entry.getKey() + ".", true);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /**
     * Copies maps read from a file into sections with String keys (YAML also allows numbers as
     * keys), so dotted paths find them.
     */
    private static Object normalize(Object value) {
        if (!(value instanceof Map<?, ?> map)) return value;
        Map<String, Object> section = new LinkedHashMap<>();
        map.forEach((k, v) -> section.put(String.valueOf(k), normalize(v)));
        return section;
    }
}
