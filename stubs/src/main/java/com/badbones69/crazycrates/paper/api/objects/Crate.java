// Stand-in for CrazyCrates' Crate: the prizes of one crates/<name>.yml, under "prizes".
package com.badbones69.crazycrates.paper.api.objects;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.configuration.ConfigurationSection;

public class Crate {

    private final String fileName;
    private final Map<String, Prize> prizes = new LinkedHashMap<>();

    public Crate(String fileName, ConfigurationSection config) {
        this.fileName = fileName;
        ConfigurationSection section = config.getConfigurationSection("prizes");
        if (section != null) {
            for (String name : section.getKeys(false)) {
                prizes.put(name, new Prize(name, section.getConfigurationSection(name)));
            }
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return fileName.substring(0, fileName.length() - 4);
    }

    /** The crate's own Prize object, so a change to it lasts. */
    public Prize getPrize(String sectionName) {
        return prizes.get(sectionName);
    }

    /** A prize drawn with the weight of its chance. */
    public Prize roll() {
        int draw = ThreadLocalRandom.current().nextInt(prizes.values().stream().mapToInt(Prize::getChance).sum());
        for (Prize prize : prizes.values()) {
            draw -= prize.getChance();
            if (draw < 0) {
                return prize;
            }
        }
        throw new IllegalStateException(fileName + " has no prizes");
    }
}
