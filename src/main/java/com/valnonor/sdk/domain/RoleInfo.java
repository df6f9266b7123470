/*
 * Holds five role strings fixed in the constructor with no setters, so changed role data needs a
 * new instance; level is kept as text, not a number.
 */
package com.valnonor.sdk.domain;

/**
 * 游戏设置的角色信息
 */
public class RoleInfo {
	private String roleId;
	private String name;
	private String level;
	private String serverId;
	private String serverName;

	public RoleInfo(String roleId, String name, String level, String serverId, String serverName) {
		this.roleId = roleId;
		this.name = name;
		this.level = level;
		this.serverId = serverId;
		this.serverName = serverName;
	}

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}

	public String getServerName() {
		return serverName;
	}
}
