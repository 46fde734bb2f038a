/*
 * Response model for a registration call, holding an optional web socket part whose url makes it
 * usable. Equality and hash codes compare by value down to the url, and isValid checks the whole
 * chain before a caller relies on the url.
 */
package com.solvidor.infrastructure.bus.network;

import androidx.annotation.NonNull;

import app.util.StringUtils;

import java.util.Objects;

public class BusV3RegistrationTypeResponse {

	public WebSocketTypeResponse ws;

	public BusV3RegistrationTypeResponse() {
	}

	public BusV3RegistrationTypeResponse(WebSocketTypeResponse ws) {
		this.ws = ws;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		BusV3RegistrationTypeResponse that = (BusV3RegistrationTypeResponse) o;
		return Objects.equals(ws, that.ws);
	}

	@Override
	public int hashCode() {
		return Objects.hash(ws);
	}

	public boolean isValid() {
		// Valid only when ws is present and its url is non-empty, so a response with no ws object
		// or a blank url is rejected.
		return ws != null && ws.isValid();
	}

	@NonNull
	@Override
	public String toString() {
		return "BusV3RegistrationTypeResponse{" +
				(ws != null ? "ws='" + ws.toString() + "'" : "") +
				'}';
	}

	public static class WebSocketTypeResponse {
		public String url;

		public WebSocketTypeResponse() {
		}

		public WebSocketTypeResponse(String url) {
			this.url = url;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			WebSocketTypeResponse that = (WebSocketTypeResponse) o;
			return Objects.equals(url, that.url);
		}

		@Override
		public int hashCode() {
			return Objects.hash(url);
		}

		public boolean isValid() {
			// StringUtils.isEmpty decides what counts as a missing url.
			return !StringUtils.isEmpty(url);
		}

		@NonNull
		@Override
		public String toString() {
			return "WebSocketTypeResponse{" +
					"url='" + url + '\'' +
					'}';
		}
	}
}
