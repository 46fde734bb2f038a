/*
 * A value object for SIP sign-in settings: user id, password, proxy server, port and proxy id, all
 * set once in the constructor. Equality compares all five fields null-safely.
 */
package com.solvidor.api.account;

public class SIPData {
	private String userId;
	private String password;
	private String proxyServer;
	private String proxyPort;
	private String proxyId;

	public SIPData(String aUserId, String aPassword, String aProxyServer,
	               String aProxyPort, String aProxyId) {
		this.userId = aUserId;
		this.password = aPassword;
		this.proxyServer = aProxyServer;
		this.proxyPort = aProxyPort;
		this.proxyId = aProxyId;
	}

	public String getPassword() {
		return password;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public String getProxyServer() {
		return proxyServer;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if (null == obj) {
			ret = false;
		} else if (!(obj instanceof SIPData)) {
			ret = false;
		} else {
			SIPData other = (SIPData) obj;
			ret = this.proxyServer == null ? other.proxyServer == null : this.proxyServer.equals(other.proxyServer);
			ret = ret && (this.userId == null ? other.userId == null : this.userId.equals(other.userId));
			ret = ret && (this.password == null ? other.password == null : this.password.equals(other.password));
			ret = ret && (this.proxyPort == null ? other.proxyPort == null : this.proxyPort.equals(other.proxyPort));
			ret = ret && (this.proxyId == null ? other.proxyId == null : this.proxyId.equals(other.proxyId));
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Multiplies the five field hashes, so a null field, or any field whose hash is 0, makes
		// the result 0. Equal objects still get equal hashes, because every factor comes from a
		// field that equals compares.
		return hash(proxyServer) * hash(userId) * hash(proxyPort) * hash(proxyId) * hash(password);
	}

	private static int hash(String s) {
		return s == null ? 0 : s.hashCode();
	}

	@Override
	public String toString() {
		final String format = "userId=%1$s, password=%2$s, proxyServer=%3$s, proxyPort=%4$s, proxyId=%5$s";
		// A set password prints as **** and an absent one as null, so logs show whether a password
		// exists without revealing it.
		return String.format(format, userId, password == null ? null : "****", proxyServer,
				proxyPort, proxyId);
	}
}
