package com.melretec.ossdk.agent.listener;

/**
 * Receives each crash report: a markdown message as JSON, and the raw text.
 */
public interface OSCrashInfoListener {
    void crashInfo(String json, String raw);
}
