// Stand-in for the Paper API: org.bukkit.plugin.PluginDescriptionFile (read from plugin.yml)
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile implements PluginMeta {
    private final String name;
    private final String main;
    private final String version;
    private final String description;
    private final List<String> authors = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<?, ?> map;
        try {
            map = new Yaml().load(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e);
        }
        // Only checks that name, main and version exist. Paper also rejects names with characters
        // other than letters, digits, space, underscore, dot and dash, and it replaces spaces in
        // the name with underscores.
        if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null) {
            throw new InvalidDescriptionException(new IllegalArgumentException("name, main and version are required"));
        }
        name = map.get("name").toString();
        main = map.get("main").toString();
        version = map.get("version").toString();
        description = map.get("description") == null ? null : map.get("description").toString();
        if (map.get("author") != null) authors.add(map.get("author").toString());
        addAll(authors, map.get("authors"));
    }

    private static void addAll(List<String> to, Object value) {
        if (value instanceof List<?> list) list.forEach(o -> to.add(String.valueOf(o)));
        else if (value != null) to.add(value.toString());
    }

    @Override
    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getAuthors() {
        return authors;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
