package config;

/** Fixed values of the billing client. */
public final class BillingConstants {

    /**
     * The store's web cashier page, loaded when no billing service can be bound. The host here is a
     * placeholder (".example"): an app sets the real page before startConnection.
     */
    public static String h5Url = "https://cashier.billing.example/h5/index.html";

    /**
     * The key under which the client asks the billing service for its net data: the list of regions
     * (country codes) where subscriptions are sold, which billing.NetDataCallback receives.
     */
    public static String netDataKey = "subs_regions";

    private BillingConstants() {
    }
}
