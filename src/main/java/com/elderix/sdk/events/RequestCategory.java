/*
 * Lists the categories an event falls under; EventPayload sends the lower-cased name.
 */
package com.elderix.sdk.events;

public enum RequestCategory {APP, NETWORK, AD, ADREQ}
