/*
 * Global debug switch read by ShareLog; while it is true, messages and stack traces are printed.
 */
package share;

/**
 * 程序配置
 */
public abstract class ShareConfig {
    public static boolean debug = true;
}
