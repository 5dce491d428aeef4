// Stand-in for the Paper server's API, which is not served here.
package org.bukkit.command;

import java.util.List;

/** A command declared in plugin.yml; the server hands its uses to the executor and completer. */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(final CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(final TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(final CommandSender sender, final String label, final String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(final CommandSender sender, final String alias, final String[] args) {
        return completer.onTabComplete(sender, this, alias, args);
    }
}
