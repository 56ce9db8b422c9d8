package app.bitmap.effect;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import app.device.RootChecker;

public abstract class ShellUtils {

    public static class CommandResult {
        /** 命令的返回码, 0 表示执行成功, 其它情况表示执行失败 */
        public int exitCode;
        /** 执行的标准输出 */
        public String output;
        /** 执行错误的提示信息 */
        public String errorOutput;

        public CommandResult(int result, String output, String errorOutput) {
            this.exitCode = result;
            this.output = output;
            this.errorOutput = errorOutput;
        }

        /** 返回码为 0 时视为成功 */
        public boolean isSuccess() {
            return exitCode == 0;
        }
    }

    /**
     * Whether the device has an su binary (RootChecker's paths) and it runs as uid 0. An su found
     * only elsewhere on the PATH, e.g. the host's under Robolectric, is not the device's.
     */
    public static boolean hasRoot() {
        if (!RootChecker.getInstance().isRooted()) {
            return false;
        }
        CommandResult result = exec("id", true);
        return result.isSuccess() && result.output != null && result.output.contains("uid=0");
    }

    /**
     * Runs one command and always collects its output.
     */
    public static CommandResult exec(String s,boolean isRoot) {
        return execCommand(new String[]{s},isRoot,true);
    }

    /**
     * 在 su 或 sh 中依次执行命令组, 返回退出码及输出
     */
    public static CommandResult execCommand(String[] commands,
                                            boolean sudo, boolean isLastResultNeeded) {

        // A null or empty array returns exit code -1 with null output and null error output.
        if (commands == null || commands.length == 0) {
            return new CommandResult(-1, null, null);
        }

        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();

        DataOutputStream os = null;
        // Stays -1 if the shell cannot be started or waiting fails.
        int result = -1;
        String s;

        try {
            // All commands go to one shell through its stdin, so state such as the working
            // directory carries over between them.
            process = Runtime.getRuntime().exec(sudo?"su":"sh");
            os = new DataOutputStream(process.getOutputStream());

            for (String command : commands) {
                // Null entries are skipped and do not stop the rest.
                if (command == null) {
                    continue;
                }

                os.write(command.getBytes());
                os.writeBytes("\n");
                os.flush();
            }
            // Without exit the shell keeps reading stdin, and neither the reads below nor waitFor
            // would return.
            os.writeBytes("exit\n");
            os.flush();

            // get command result
            if (isLastResultNeeded) {
                successResult = new BufferedReader(new InputStreamReader(
                        process.getInputStream()));
                errorResult = new BufferedReader(new InputStreamReader(
                        process.getErrorStream()));
                // Lines are joined with no separator.
                while ((s = successResult.readLine()) != null) {
                    successMsg.append(s);
                }
                while ((s = errorResult.readLine()) != null) {
                    errorMsg.append(s);
                }
            }
            // Waits after the output is read, so the shell is not left blocked on a full pipe.
            result = process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            errorMsg.append(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg.append(e.getMessage());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.append(e.getMessage());
            }

            // The process is destroyed in every case, even after a failure.
            if (process != null) {
                process.destroy();
            }
        }

        // Empty output or error text is returned as null, not as an empty string.
        return new CommandResult(result, successMsg.length() == 0 ? null : successMsg.toString(),errorMsg.length() == 0 ? null : errorMsg.toString());
    }

}
