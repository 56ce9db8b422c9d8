/*
 * Holds a cached string with a result code, token and expiry time in epoch milliseconds, and
 * checks the expiry against the system clock.
 */
package device.identity;

class CacheEntry {
    String value;
    long expiresAt;
    int code;
    String token;

    CacheEntry(String value) {
        this.value = value;
    }

    void setCode(int code) {
        this.code = code;
    }

    void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    void setToken(String token) {
        this.token = token;
    }

    // 使用系统时间进行有效时间判断
    boolean isValid() {
        // After clearExpiry sets expiresAt to 0, this is false for any current clock time.
        return this.expiresAt > System.currentTimeMillis();
    }

    void clearExpiry() {
        this.expiresAt = 0L;
    }
}
