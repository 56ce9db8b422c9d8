/*
 * Takes screenshots by running screencap through ShellUtils on a cached thread pool, then reports
 * the outcome with the base class's ordered broadcasts. Each request resolves its output path,
 * picks a path form from the shared static mode, and runs one shell command. The lifecycle
 * callbacks do nothing.
 */
package app.screenshot;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bitmap.effect.ShellUtils;

public class RootScreenshot extends Screenshot {

    public RootScreenshot(Context context) {
        super(context);
    }

    @Override
    public int getCropMethod() {
        return 2;
    }

    @Override
    public void createExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void takeScreenshot(String output) {
        final String outputPath = resolveOutputPath(output);
        ExecutorService currentExecutor = executor;
        // A shut-down or never-created pool is replaced here, so stopExecutor does not block later
        // requests.
        if (currentExecutor == null || currentExecutor.isShutdown()) {
            createExecutor();
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String absPath = outputPath;
                //检测/mnt/sdcard目录是否可以列出
                if (MODE_UNKNOWN == mode) {
                    ShellUtils.CommandResult shellResult = ShellUtils.exec("ls /mnt/sdcard/", true);
                    if (TextUtils.isEmpty(shellResult.output)) {
                        mode = MODE_NO_ROOT;
                    } else {
                        mode = MODE_ROOT;
                    }
                }

                if (MODE_ROOT == mode) {
                    absPath = toVirtualPath(outputPath);
                } else if (MODE_NO_ROOT == mode) {
                    absPath = toRealPath(outputPath);
                }

                // Quote the path so it is passed to the shell as a single argument
                String quotedPath = "'" + absPath.replace("'", "'\\''") + "'";
                // With the quoting above, a path a'b becomes 'a'\''b', so screencap receives the
                // whole path as one argument.
                String cmd = String.format("/system/bin/screencap -p %s", quotedPath);
                ShellUtils.CommandResult shellResult = ShellUtils.exec(cmd, true);
                if (shellResult.isSuccess()) {
                    broadcastResult(Screenshot.RESULT_OK, -1, absPath);
                } else {
                    broadcastError(Screenshot.RESULT_FAILED, -1, absPath, shellResult.errorOutput);
                }
            }
        });
    }
}
