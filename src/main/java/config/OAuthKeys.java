/*
 * Holds the OAuth consumer key and secret as constants; the private constructor prevents
 * instances.
 */
package config;

/**
 * Twitter のコンシューマキー。実際のキーは含めない (スタンドインが受け付ける仮の値)。
 */
public final class OAuthKeys {

    public static final String CONSUMER_KEY = "placeholder-consumer-key";
    public static final String CONSUMER_SECRET = "placeholder-consumer-secret";

    private OAuthKeys() {
    }
}
