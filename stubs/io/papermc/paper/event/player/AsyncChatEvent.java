// Stand-in for the Paper server's API, which is not served here.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class AsyncChatEvent {
    private final Player player;
    /**
     * Paper's event also offers message(Component) to replace the text; this stub has no such
     * setter.
     */
    private final Component message;
    // The server's default format: <Name> message
    private ChatRenderer renderer = (source, name, message, viewer) ->
            Component.text("<").append(name).append(Component.text("> ")).append(message);

    public AsyncChatEvent(final Player player, final Component message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public Component message() {
        return message;
    }

    public ChatRenderer renderer() {
        return renderer;
    }

    public void renderer(final ChatRenderer renderer) {
        this.renderer = renderer;
    }
}
