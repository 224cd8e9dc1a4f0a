package com.melretec.ossdk.agent.listener;

/**
 * Init progress and problems: 8 "init complete", 3 missing ids, 4 no pay key, 6 no Play Services,
 * 2 Google setup failed.
 */
public interface OSInitStatusListener {
    void callbackStatus(int status, String info);
}
