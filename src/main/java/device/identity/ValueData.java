package device.identity;

class ValueData {
    public int code;
    public long expiry;
    public String value;

    public ValueData(String value, int code) {
        this.value = value;
        this.code = code;
        // The value stays valid for 86400000 ms, which is 24 hours from when it was created.
        this.expiry = System.currentTimeMillis() + 86400000;
    }

    @Override
    public String toString() {
        // The expiry timestamp is printed under the label "expired".
        return "ValueData{value='" + value + "', code=" + this.code + ", expired=" + this.expiry + "}";
    }
}
