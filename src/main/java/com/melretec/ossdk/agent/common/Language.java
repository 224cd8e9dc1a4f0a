package com.melretec.ossdk.agent.common;

/**
 * Language codes as ints; AUTO (0) means no fixed language.
 */
public interface Language {
    int AUTO = 0;
    //简体
    int CHINA = 1;
    //繁体
    int TAIWAN = 2;
    //英语
    int ENGLISH = 3;
    //韩语
    int KOREAN = 4;
    //葡语
    int PORTUGAL = 5;
}
