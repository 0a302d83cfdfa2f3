package com.zaltetia.android.maps.v3.task.wmts;

/**
 * The result of a WMTS GetCapabilities request. No request of the present layers produces one.
 */
public class Capabilities {
}
