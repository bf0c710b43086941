package com.daltetia.aware.utils.constants;

/**
 * Constants of the app: the log tag, the app's HTTP API endpoints and the invite link domain.
 */
public class Constants {

    public static final String LOG_TAG = "Aware";

    /**
     * Base address of the app's HTTP API, read once from the system property "aware.api.url".
     * Always ends with a slash.
     */
    public static final String API_BASE_URL = withSlash(System.getProperty("aware.api.url", "http://localhost:8089/"));

    // Downloads: the reply holds the file "url" (and for courses the file "keys").
    public static final String DOWNLOAD_COURSE = API_BASE_URL + "download/course";
    public static final String DOWNLOAD_SINGLE = API_BASE_URL + "download/single";

    // Subscriptions and coupons
    public static final String VALIDATE_RECEIPT = API_BASE_URL + "subscriptions/validate_receipt";
    public static final String VALIDATE_RECEIPT_REMOTE = API_BASE_URL + "subscriptions/status";
    public static final String VALIDATE_COUPON_CODE = API_BASE_URL + "subscriptions/validate_coupon";

    // Mindy chat-bot
    public static final String INIT_MINDY = API_BASE_URL + "mindy/init";
    public static final String MINDY_MESSAGE_THUMBS = API_BASE_URL + "mindy/thumbs";

    // Discover
    public static final String ALL_RECOMMENDED_CONTENT = API_BASE_URL + "discover/recommended";
    public static final String ALL_USER_FAVS = API_BASE_URL + "discover/favs";
    public static final String SESSION_ID = API_BASE_URL + "discover/session_id";

    // Invite copy (referral offer, title, text before the link)
    public static final String REFERRAL_INVITE = API_BASE_URL + "api/production/v1/app/referral_invite";

    // Domain of the invite dynamic links
    public static final String _APP_SUB_DOMAIN = "mindful-invite.example";

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
