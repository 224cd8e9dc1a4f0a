package com.melretec.ossdk.agent.manager;

import java.io.Serializable;

/**
 * A dial code offered by the server, such as "+886", with its region name.
 */
public class AreaCode implements Serializable {
    public String code;
    public String name;
}
