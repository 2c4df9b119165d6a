// Stand-in for Bukkit's PluginDescriptionFile: the fields of a plugin.yml.
package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

public class PluginDescriptionFile {

    private final Map<?, ?> yaml;

    public PluginDescriptionFile(Map<?, ?> yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    /**
     * Reads only the authors list here, while Bukkit also adds the single author field.
     */
    @SuppressWarnings("unchecked")
    public List<String> getAuthors() {
        return yaml.containsKey("authors") ? (List<String>) yaml.get("authors") : List.of();
    }
}
