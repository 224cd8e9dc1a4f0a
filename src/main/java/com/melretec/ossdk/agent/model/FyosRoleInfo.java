package com.melretec.ossdk.agent.model;

import java.io.Serializable;

/**
 * A game role as the game reports it; type is 10 created, 11 entered the game, 12 levelled up.
 */
public class FyosRoleInfo implements Serializable {
    public int type;
    public String roleId;
    public String roleName;
    /**
     * roleLevel, roleVipLevel and roleCreateTime are strings, so no numeric range is checked here.
     */
    public String roleLevel;
    public String serverId;
    public String serverName;
    public String roleVipLevel;
    public String roleCreateTime;
    public String gameName;
}
