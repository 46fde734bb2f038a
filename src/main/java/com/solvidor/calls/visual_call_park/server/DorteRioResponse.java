/*
 * Plain holder for one page of parked calls from the spots request, with the server's paging
 * fields beside it; field names keep the server's key spelling.
 */
package com.solvidor.calls.visual_call_park.server;

import androidx.annotation.NonNull;

public class DorteRioResponse
{
	public ParkedCall[] calls;

	/**
	 * Paging links and counters are all kept as the raw strings the server sends; none are parsed
	 * here.
	 */
	public String previous_page_uri,
			first_page_uri,
			next_page_uri;
	public String order;
	public String page_size;
	public String pages;
	public String current_page;
	public String next_page;

	public ParkedCall[] getCalls()
	{
		return calls;
	}
	public String getFirst_page_uri() { return this.first_page_uri; }

	@NonNull
	@Override
	public String toString()
	{
		// The calls array is appended as an array reference, so its entries are not listed in this
		// text.
		return  "DorteRioResponse " +
				"{calls='" + calls + '\'' +
				", previous_page_uri='" + previous_page_uri + '\'' +
				", first_page_uri='" + first_page_uri + '\'' +
				", next_page_uri='" + next_page_uri + '\'' +
				", order='" + order + '\'' +
				", page_size='" + page_size + '\'' +
				", pages='" + pages + '\'' +
				", current_page='" + current_page + '\'' +
				", next_page='" + next_page + '\'' +
				'}';
	}
}
