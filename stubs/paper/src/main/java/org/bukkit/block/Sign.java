// Stand-in for the Paper API: org.bukkit.block.Sign
package org.bukkit.block;

public interface Sign extends TileState {
}
