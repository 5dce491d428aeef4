// Stand-in for the Paper server's API, which is not served here.
package org.bukkit.entity;

import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    boolean isOp();

    /** Null resets the entry to the player's name. */
    void playerListName(Component name);
}
