/*
 * Declares named actions that load a Task either from a Builder or through individual setters and
 * then run it; Builder collects the values that configure copies onto the task.
 */
package app.dispatch;

import android.os.Bundle;

import com.melsabex.assistant.mvcs.aidl.Task;

public interface Action {

    String getActionName();

    /**
     * Takes the whole Builder in one call, as the alternative to calling bindTask followed by the
     * individual setters.
     */
    void configure(Action.Builder builder);

    void execute();

    /**
     * Creates the task that the setters and execute work on, so it must be called before them.
     */
    void bindTask(int type);

    void setDelay(long delay);

    void setKind(int kind);

    void setFlags(int flags);

    void setLabel(String label);

    void setArgs(Object... args);

    void handle(Task task);

    /**
     * Only name, delay, notify, args and type have setters; kind 10, flags 17 and the other
     * fields keep their defaults unless set inside the package.
     */
    class Builder {

        int kind = 10;

        int flags = 17;

        boolean notify;

        long delay;

        boolean cancellable;

        String tag;

        int type;

        Bundle extras = new Bundle();

        String name;

        String label;

        Object[] args;

        /**
         * Private so that instances come only from create(); the fields are package-private so
         * implementations in this package can read them.
         */
        private Builder() {
        }

        public static Action.Builder create() {
            return new Action.Builder();
        }

        public Action.Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Action.Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Action.Builder setNotify(boolean notify) {
            this.notify = notify;
            return this;
        }

        public Action.Builder setArgs(Object... args) {
            this.args = args;
            return this;
        }

        public Action.Builder setType(int type) {
            this.type = type;
            return this;
        }
    }
}
