// Stand-in for Bukkit's Event: the base of every event that PluginManager.callEvent passes on.
package org.bukkit.event;

public abstract class Event {
}
