package state;

/** What the billing client shares about its connection. */
public final class StateHolder {

    public static final StateHolder instance = new StateHolder();

    /** The app's own package. */
    public String packageName = "";
    /** "" while not connected, "native" when bound to the store's service, "h5" for the web cashier. */
    public String connectMode = "";
    /** The store app whose billing service is bound. */
    public String servicePackage = "";

    private StateHolder() {
    }
}
