package app.dispatch;

import java.util.HashMap;
import java.util.Map;

import app.bitmap.effect.Logger;

/**
 * Keeps a process-wide registry of actions by name and runs them, either by copying a Builder into
 * the action or by binding a task and applying each setting in turn. A lookup that finds no action
 * is logged and the call does nothing more.
 */
public class ActionManager {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built manager.
     */
    private static volatile ActionManager instance;
    private Map<String, Action> actions = new HashMap<String, Action>();

    private ActionManager() {
    }

    public static ActionManager getInstance() {
        if (instance == null) {
            synchronized (ActionManager.class) {
                if (instance == null) {
                    instance = new ActionManager();
                }
            }
        }
        return instance;
    }

    public void execute(String action, String label, int flags, int kind, int type, Object... args) {
        // Same as run with a delay of 0.
        run(action, label, flags, kind, type, 0, args);
    }

    public void dispatch(Action.Builder builder) {
        Action target = getInstance().getAction(builder.name);

        if (target == null) {
            Logger.logLine(builder.name + " not found");
            return;
        }
        target.configure(builder);
        target.execute();
    }

    public void run(String action, String label, int flags, int kind, int type, long delay, Object... args) {
        Action target = getInstance().getAction(action);

        if (target == null) {
            Logger.logLine(action + " not found");
            return;
        }

        // bindTask comes first because each following setter writes to the bound task.
        target.bindTask(type);

        target.setFlags(flags);
        target.setKind(kind);
        target.setLabel(label);
        target.setArgs(args);
        target.setDelay(delay);

        target.execute();
    }

    public Action getAction(String action) {
        return actions.get(action);
    }

    /**
     * The first action registered under a name wins; a later one with the same name is rejected
     * and false is returned.
     */
    public boolean register(Action action) {
        boolean result = true;
        if (actions.containsKey(action.getActionName())) {
            result = false;
        } else {
            actions.put(action.getActionName(), action);
        }
        return result;
    }
}
