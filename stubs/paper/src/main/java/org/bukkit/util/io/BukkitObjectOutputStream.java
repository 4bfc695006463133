// Stand-in for the Paper API: org.bukkit.util.io.BukkitObjectOutputStream (item stacks and their metas are written by Java serialization)
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class BukkitObjectOutputStream extends ObjectOutputStream {
    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
