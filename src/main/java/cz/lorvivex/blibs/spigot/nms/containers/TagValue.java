/*
 * Stores one tag's type, name and text, or a nested CompoundWrapper instead.
 */
package cz.lorvivex.blibs.spigot.nms.containers;

import cz.lorvivex.blibs.spigot.utils.item.enums.DataType;

public record TagValue(DataType dataType, String name, String value, CompoundWrapper compoundWrapper) {
}
