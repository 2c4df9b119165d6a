// Stand-in for CrazyCrates' PlayerPrizeEvent: a player has won a prize, which is given after the event.
package com.badbones69.crazycrates.paper.api.events;

import com.badbones69.crazycrates.paper.api.objects.Crate;
import com.badbones69.crazycrates.paper.api.objects.Prize;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerPrizeEvent extends Event {

    private final Player player;
    private final Crate crate;
    private Prize prize;

    public PlayerPrizeEvent(Player player, Crate crate, Prize prize) {
        this.player = player;
        this.crate = crate;
        this.prize = prize;
    }

    public Player getPlayer() {
        return player;
    }

    public Crate getCrate() {
        return crate;
    }

    public Prize getPrize() {
        return prize;
    }
}
