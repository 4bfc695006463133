// Stand-in for the Vault plug-in's API: the economy service type (no member is called)
package net.milkbowl.vault.economy;

public interface Economy {
}
