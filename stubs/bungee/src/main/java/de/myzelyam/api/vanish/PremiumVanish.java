// Stands in for the PremiumVanish proxy plug-in itself, so the proxy lists it.
package de.myzelyam.api.vanish;

import net.md_5.bungee.api.plugin.Plugin;

public class PremiumVanish extends Plugin {
}
