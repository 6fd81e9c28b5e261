/*
 * Holds one process-wide Twitter client built with the app's consumer key and secret, with every
 * OAuth and REST endpoint rebased onto AppConst.twitterBaseUrl. A login starts with
 * newRequestToken, which drops the cached request token and fetches a new one; getRequestToken
 * then returns that same token for the access-token step. getAuthenticationURL builds the page the
 * user is sent to from this client's own configured endpoint.
 */
package oauth;

import com.minonia.catalogplus.AppConst;

import config.OAuthKeys;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public final class TwitterClient {
    /**
     * Created eagerly when the class loads; getInstance hands out this same object.
     */
    static TwitterClient instance = new TwitterClient();

    private Twitter twitter;
    /**
     * Shared by newRequestToken and getRequestToken; null means not fetched yet or the last fetch
     * failed.
     */
    private RequestToken requestToken = null;
    private TwitterFactory factory = null;

    private TwitterClient() {
        ConfigurationBuilder builder = withEndpoints(new ConfigurationBuilder());
        builder.setOAuthConsumerKey(OAuthKeys.CONSUMER_KEY);
        builder.setOAuthConsumerSecret(OAuthKeys.CONSUMER_SECRET);

        Configuration conf = builder.build();

        factory = new TwitterFactory(conf);
        twitter = factory.getInstance();

    }

    /**
     * twitter4j の接続先を AppConst.twitterBaseUrl に向ける。
     */
    public static ConfigurationBuilder withEndpoints(ConfigurationBuilder builder) {
        String base = AppConst.twitterBaseUrl;
        // The base is concatenated with no separator, so it must end with a slash for paths such
        // as "oauth/request_token" to join correctly.
        return builder.setOAuthRequestTokenURL(base + "oauth/request_token")
                .setOAuthAuthorizationURL(base + "oauth/authorize")
                .setOAuthAccessTokenURL(base + "oauth/access_token")
                .setOAuthAuthenticationURL(base + "oauth/authenticate")
                .setRestBaseURL(base + "1.1/");
    }

    public static TwitterClient getInstance() {
        return instance;
    }

    // 交換済みのトークンは使えないため、ログインごとに取り直す
    public RequestToken newRequestToken() {
        requestToken = null;
        return getRequestToken();
    }

    // Cached for the access-token step of the same login; stays null if the request failed.
    public RequestToken getRequestToken() {
        // A failed fetch leaves the field null, so the next call tries again.
        if (requestToken == null) {
            try {
                // The token is fetched through a new instance from the same factory, not through
                // the shared twitter object.
                requestToken = factory.getInstance().getOAuthRequestToken("https://www.autoportal.example/oauth");
            } catch (TwitterException e) {
                e.printStackTrace();
            }
        }
        return requestToken;
    }

    /**
     * 認証ページの URL。RequestToken.getAuthenticationURL は twitter4j 全体の既定の接続先を使うため、
     * このクライアントの接続先から作る。
     */
    public String getAuthenticationURL(RequestToken token) {
        // The token must not be null; passing a failed getRequestToken result here throws
        // NullPointerException.
        return twitter.getConfiguration().getOAuthAuthenticationURL() + "?oauth_token=" + token.getToken();
    }

    public Twitter getTwitter() {
        return twitter;
    }
}
