package gg.ralvolin.billingclient.api;

/**
 * Listener for showInAppMessages, which this client does not support (it answers -2).
 */
public interface InAppMessageResponseListener {
}
