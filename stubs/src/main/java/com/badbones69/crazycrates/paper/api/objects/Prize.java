// Stand-in for CrazyCrates' Prize: one prize section of a crate file (name, chance, messages,
// commands, firework). Its fields keep these names, which PityListener reads by reflection.
package com.badbones69.crazycrates.paper.api.objects;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class Prize {

    private List<String> commands;
    private List<String> items = List.of();
    private List<String> messages;
    private List<String> builders = List.of();
    private String prizeName;
    private String sectionName;
    private boolean firework;
    private final int chance;

    public Prize(String sectionName, ConfigurationSection section) {
        this.sectionName = sectionName;
        this.prizeName = section.getString("name", sectionName);
        this.chance = section.getInt("chance", 1);
        this.messages = section.getStringList("messages");
        this.commands = section.getStringList("commands");
        this.firework = section.getBoolean("firework", false);
    }

    public String getSectionName() {
        return sectionName;
    }

    int getChance() {
        return chance;
    }

    /** Sends the prize's messages and runs its commands as the console, %player% replaced. */
    public void give(Player player) {
        messages.forEach(message -> player.sendMessage(message.replace("%player%", player.getName())));
        commands.forEach(command -> player.getServer().dispatchCommand(player.getServer().getConsoleSender(),
                command.replace("%player%", player.getName())));
    }
}
