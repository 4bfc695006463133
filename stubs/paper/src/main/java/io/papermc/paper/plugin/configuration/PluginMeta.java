// Stand-in for the Paper API: io.papermc.paper.plugin.configuration.PluginMeta
package io.papermc.paper.plugin.configuration;

import java.util.List;

public interface PluginMeta {
    String getName();

    String getVersion();

    String getDescription();

    List<String> getAuthors();
}
