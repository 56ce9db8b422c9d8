package ui.mcc;

import android.text.TextUtils;

import java.io.Serializable;

public class MccCode implements Comparable, Serializable{
    private static final long serialVersionUID = 0L;

    private String[] mccCodes;
	private String code;
	private String key;
	private String label;

    public MccCode(String key, String code) {
		this.key = key;
		this.code = code;
	}

    public MccCode() {
    }

    /**
     * An empty label orders first, and a labelled code orders after a null or unlabelled other.
     * Two empty labels, or an empty one and a null other, compare equal.
     */
    public int compareLabel(MccCode obj) {
        if (TextUtils.isEmpty(label))
            return (obj==null || TextUtils.isEmpty(obj.label)) ? 0 : -1;

        if (obj==null || TextUtils.isEmpty(obj.label))
            return 1;

        return label.compareTo(obj.label);
    }

	public String getCode() {
		return code;
	}

	public String getKey() {
		return key;
	}

    @Override
    public int compareTo(Object another) {
        return compareLabel((MccCode)another);
    }

    /**
     * The key's looked-up text, lowercased.
     */
    public String getDescription() {
        return StringTable.getInstance().lookup(key).toLowerCase();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMccCodes(String[] codes) {
        mccCodes = codes;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
