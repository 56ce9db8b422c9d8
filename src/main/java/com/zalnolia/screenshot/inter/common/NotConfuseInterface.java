package com.zalnolia.screenshot.inter.common;

/**
 * Marks classes whose names and members must survive code shrinking (Gson models, views built by
 * reflection).
 */
public interface NotConfuseInterface {
}
