// Stand-in for the Paper server's API, which is not served here.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    /** A copy of the keys directly under this section; deep keys are not supported. */
    Set<String> getKeys(boolean deep);
}
