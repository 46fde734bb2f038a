/*
 * Lists two extra-data kinds, USER_DATA and MENTION, with no added behavior.
 */
package com.solvidor.messaging.netwotk;

public enum eExtraType {
	USER_DATA,
	MENTION
}
