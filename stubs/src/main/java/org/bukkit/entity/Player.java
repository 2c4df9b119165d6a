// Stand-in for Bukkit's Player: one who has joined the stand-in server, online or not.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

    private final Server server;
    private boolean online;
    private boolean op;

    public Player(Server server, String name, UUID uuid) {
        super(name, uuid);
        this.server = server;
    }

    public Server getServer() {
        return server;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Fixed true here, unlike Bukkit, which answers false on a player's first join.
     */
    @Override
    public boolean hasPlayedBefore() {
        return true;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        server.print(getName(), message);
    }

    @Override
    public boolean hasPermission(String node) {
        return op || server.isGrantedByDefault(node);
    }
}
