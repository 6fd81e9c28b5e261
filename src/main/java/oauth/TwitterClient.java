package oauth;

import config.OAuthKeys;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public final class TwitterClient {
    /**
     * Built eagerly when the class loads, so the consumer keys are read from OAuthKeys only once.
     */
    static TwitterClient instance = new TwitterClient();

    private Twitter twitter;
    private RequestToken requestToken = null;
    private TwitterFactory factory = null;

    private TwitterClient() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(OAuthKeys.CONSUMER_KEY);
        builder.setOAuthConsumerSecret(OAuthKeys.CONSUMER_SECRET);

        Configuration conf = builder.build();

        factory = new TwitterFactory(conf);
        twitter = factory.getInstance();

    }

    public static TwitterClient getInstance() {
        return instance;
    }

    // Requested once and cached; stays null if the request failed.
    public RequestToken getRequestToken() {
        if (requestToken == null) {
            try {
                // The token comes from a new factory instance rather than the shared twitter
                // field. A failure leaves the field null, so the next call tries again.
                requestToken = factory.getInstance().getOAuthRequestToken("https://www.autoportal.example/oauth");
            } catch (TwitterException e) {
                e.printStackTrace();
            }
        }
        return requestToken;
    }

    public Twitter getTwitter() {
        return twitter;
    }
}
