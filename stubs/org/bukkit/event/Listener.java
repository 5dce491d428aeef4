// Stand-in for the Paper server's API, which is not served here.
package org.bukkit.event;

public interface Listener {
}
