/*
 * Holds one parked call as sent by the server; getters and setters map readable names onto the
 * server-named fields, with only getParkedBy reading the leg map.
 */
package com.solvidor.calls.visual_call_park.server;

import androidx.annotation.VisibleForTesting;

import java.util.Map;
import java.util.Objects;

/**
 * One entry of DorteRioResponse.calls, with fields named after the server's keys.
 */
public class ParkedCall
{
	// Call ID
	public String call_id;

	/**
	 * Returned by getParkedExtention, not by getParkedBy.
	 */
	public String parked_by;

	// Account id
	public String account_id;

	// Time at which the call was parked
	public long   parked_time;

	/**
	 * Returned by getParkedNumber.
	 */
	public String remote_number;

	public String retrieve;

	/**
	 * Returned by getParkedSpot.
	 */
	public String spot_id;

	public String status;

	// Call leg data, e.g. "from_name" and "from_number"
	public Map<String, String> leg;

	// Getters
	public String getAccountId()     { return account_id;                }
	public String getCallId()        { return call_id;                   }
	/**
	 * Prefers leg's from_name and falls back to from_number only when the name is exactly the
	 * empty string; e.g. {from_name:"", from_number:"1001"} gives "1001". A missing from_name key
	 * returns null rather than the number, and leg must be non-null or this throws.
	 */
	public String getParkedBy()      { return Objects.equals(leg.get("from_name"), "") ? leg.get("from_number") : leg.get("from_name"); }
	public String getParkedExtention()  { return parked_by;                 }
	public String getParkedNumber()  { return remote_number;             }
	public String getParkedSpot()    { return spot_id;                   }
	public long   getParkedTime()    { return parked_time;               }
	public String getRetrieveNumber(){ return retrieve;                  }
	public String getStatus()        { return status;                    }


	// Setters
    public void setAccountId(String account_id) { this.account_id = account_id; }
    public void setCallId(String parkedCallId) { this.call_id = parkedCallId; }
    public void setParkedExtention(String parkedUserName) { this.parked_by = parkedUserName; }
    public void setParkedSpot(String parkedSpotId) {this.spot_id = parkedSpotId; }
	/**
	 * Takes an int that is widened into the long field, so tests can set only times that fit in an
	 * int.
	 */
	@VisibleForTesting
    public void setParked_time(int time) { this.parked_time = time; }
    public void setRetrieveNumber(String retrieveNumber) { this.retrieve = retrieveNumber; }
	public void setStatus(String status) {this.status = status; }

	@Override
	public String toString()
	{
		return  "ParkedCall{" +
				"account_id='" + account_id + "'," +
				" call_id='" + call_id + "'," +
				" parked_by='" + parked_by + "'," +
				" parked_time='" + parked_time + "'," +
				" remote_number='" + remote_number + "'," +
				" retrieve='" + retrieve + "'," +
				" spot_id='" + spot_id + "'," +
				" status='" + status + "'," +
				" leg='" + leg + "'" +
				'}';
	}
}
