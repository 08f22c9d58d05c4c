/**
 * Settings of the sync client; HttpSyncThread sends clientId with its requests.
 */
public final class Config {
    /**
     * Starts as the empty string, not null.
     */
    public static String clientId = "";
}
