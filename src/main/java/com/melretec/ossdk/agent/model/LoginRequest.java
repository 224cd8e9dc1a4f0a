package com.melretec.ossdk.agent.model;

/**
 * A finished login as the game receives it; extra is a JSON object such as {"isVisitor":true}.
 */
public class LoginRequest {
    /**
     * All fields are public and nothing is checked, so any of them may be null.
     */
    public String uid;
    public String token;
    public String nickName;
    public String extra;
}
