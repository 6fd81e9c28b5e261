package cache;

/**
 * 画像キャッシュの上限 (MB)。最小 20MB。
 */
public class CacheSettings {

    private static final CacheSettings instance = new CacheSettings();

    private long limitMb = 100;

    public static CacheSettings getInstance() {
        return instance;
    }

    public long getLimitMb() {
        return limitMb;
    }

    public void setLimitMb(long limitMb) {
        this.limitMb = Math.max(20, limitMb);
    }
}
