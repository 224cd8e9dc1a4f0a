// Replacement for the HTTP DNS client (com.alibaba.sdk.android.httpdns): it resolves the
// pre-resolve hosts, and each host asked for, with this machine's resolver on a background thread,
// caches the answers (an IPv4 address where there is one) and answers lookups from the cache.
// Answers do not expire and addresses are not probed, so the flags and the probe list change
// nothing here.
package com.alibaba.sdk.android.httpdns;

import android.util.Log;

import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsService {
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private final Set<String> resolving = ConcurrentHashMap.newKeySet();
    private final ExecutorService resolver = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "httpdns-resolver");
        thread.setDaemon(true);
        return thread;
    });
    private boolean logEnabled;

    HttpDnsService() {
    }

    public void setExpiredIPEnabled(boolean enabled) {
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void setHTTPSRequestEnabled(boolean enabled) {
    }

    public void setPreResolveAfterNetworkChanged(boolean enabled) {
    }

    public void setIPProbeList(List<IPProbeItem> items) {
    }

    public void setCachedIPEnabled(boolean enabled) {
    }

    public void setPreResolveHosts(List<String> hosts) {
        for (String host : hosts) {
            resolveInBackground(host);
        }
    }

    /** The cached address of the host, or null until it has been resolved. */
    public String getIpByHostAsync(String host) {
        String ip = cache.get(host);
        if (ip == null) {
            resolveInBackground(host);
        }
        return ip;
    }

    private void resolveInBackground(String host) {
        if (host == null || host.isEmpty() || !resolving.add(host)) {
            return;
        }
        resolver.execute(() -> {
            try {
                InetAddress[] addresses = InetAddress.getAllByName(host);
                InetAddress chosen = addresses[0];
                for (InetAddress address : addresses) {
                    if (address instanceof Inet4Address) {
                        chosen = address;
                        break;
                    }
                }
                cache.put(host, chosen.getHostAddress());
                if (logEnabled) Log.d("httpdns", host + " -> " + chosen.getHostAddress());
            } catch (UnknownHostException e) {
                if (logEnabled) Log.d("httpdns", host + " not resolved: " + e.getMessage());
            } finally {
                resolving.remove(host);
            }
        });
    }
}
