/*
 * Immutable pair of a user id and a status code, which CimSocket reads from a status reply.
 */
package com.pelrevio.net.socket.message;

/**
 * 用户状态: 0 离线, 10 在线, 20 忙碌, 30 离开
 */
public class UserStatus {
	private long id;
	private int status;

	public UserStatus(long id, int status) {
		this.id = id;
		this.status = status;
	}

	public long getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}
}
