package gg.ralvolin.billingclient.api;

/**
 * Options for showInAppMessages, which this client does not support (it answers -2).
 */
public class InAppMessageParams {
}
