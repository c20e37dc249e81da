/*
 * Holds the constants shared between screens for intents.
 */
package com.belrovia.core.constant;

public class IntentConstants {
	/** Sent back from TwitterAuthActivity as an ordinal. */
	public enum TWITTER_AUTHORIZATION_RESPONSE {
		/**
		 * The ordinal is what gets sent, so SUCCESS is 0 and FAILURE is 1. Reordering these
		 * constants changes what the receiver reads.
		 */
		SUCCESS, FAILURE
	}
}
