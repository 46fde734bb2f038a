/*
 * Returns a new random UUID string on each call.
 */
package com.solvidor.VOIPManagerAndroid;

import java.util.UUID;

public class TorsaRixJavaHelper {

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

}
