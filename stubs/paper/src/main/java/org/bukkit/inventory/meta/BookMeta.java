// Stand-in for the Paper API: org.bukkit.inventory.meta.BookMeta
package org.bukkit.inventory.meta;

import java.util.List;

public interface BookMeta extends ItemMeta {
    String getTitle();

    boolean setTitle(String title);

    String getAuthor();

    void setAuthor(String author);

    Generation getGeneration();

    void setGeneration(Generation generation);

    List<String> getPages();

    void setPages(List<String> pages);

    void setPage(int page, String data);

    void addPage(String... pages);

    enum Generation {
        ORIGINAL, COPY_OF_ORIGINAL, COPY_OF_COPY, TATTERED
    }
}
