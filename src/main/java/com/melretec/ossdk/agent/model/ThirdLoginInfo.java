package com.melretec.ossdk.agent.model;

import java.io.Serializable;

/**
 * A login button of the chooser: its label and the name of its drawable.
 */
public class ThirdLoginInfo implements Serializable {
    public String loginName;
    public String drawableTopName;
}
