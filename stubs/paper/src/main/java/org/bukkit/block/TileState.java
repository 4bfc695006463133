// Stand-in for the Paper API: org.bukkit.block.TileState
package org.bukkit.block;

public interface TileState extends BlockState {
}
