// Replacement for the HTTP DNS client (com.alibaba.sdk.android.httpdns): a host and the port its
// addresses would be probed on.
package com.alibaba.sdk.android.httpdns.probe;

public class IPProbeItem {
    public final String host;
    public final int port;

    public IPProbeItem(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
