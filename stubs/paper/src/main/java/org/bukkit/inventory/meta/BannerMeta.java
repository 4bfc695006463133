// Stand-in for the Paper API: org.bukkit.inventory.meta.BannerMeta
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.block.banner.Pattern;

public interface BannerMeta extends ItemMeta {
    List<Pattern> getPatterns();

    void setPatterns(List<Pattern> patterns);
}
