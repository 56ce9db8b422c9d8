/*
 * Pairs a string with a three-state flag, where a null flag means it was never set.
 */
package device.identity;

import android.text.TextUtils;

class FlaggedValue {
    String value;
    Boolean flag;

    void setFlag(boolean flag) {
        this.flag = flag;
    }

    boolean hasFlag() {
        return flag != null;
    }

    boolean matchesValue(String str) {
        // A null or empty argument never matches, even when the stored value is also empty.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return TextUtils.equals(value, str);
    }

    void setValue(String value) {
        this.value = value;
    }

    boolean getFlag() {
        // An unset flag reads as false; hasFlag tells it apart from an explicit false.
        return this.flag != null ? this.flag.booleanValue() : false;
    }
}
