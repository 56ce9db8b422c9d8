// Stand-in for the Umeng common SDK's log switch (com.umeng.commonsdk.statistics.common.MLog).
// Not the vendor's code: only the member the app uses.
package com.umeng.commonsdk.statistics.common;

/**
 * Debug switch of the analytics stand-in; UMConfigure and MobclickAgent log only when it is on.
 */
public class MLog {
    public static boolean DEBUG = false;
}
