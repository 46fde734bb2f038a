package com.solvidor.api.account;

import java.util.Set;

/**
 * Account roles a user may hold.
 */
public enum eUserRole {
	/**
	 * The default role.
	 */
	END_USER("END_USER"),
	ACCOUNT_ADMIN("ACCOUNT_ADMINISTRATOR"),
	BILLING_ADMIN("BILLING_ADMIN"),
	USERS_ADMIN("USERS_ADMIN"),
	REPORTS_ADMIN("REPORTS_ADMIN"),
	CALL_QUEUES_ADMIN("CALL_QUEUES_ADMIN"),
	ACCOUNT_SUPER_USER("ACCOUNT_SUPER_USER");

	/**
	 * This is the role name as received, not the constant name. For ACCOUNT_ADMIN it is
	 * "ACCOUNT_ADMINISTRATOR".
	 */
	String matchingRole;

	eUserRole(String matchingRole) {
		this.matchingRole = matchingRole;
	}

	/**
	 * Get the user-role for a set of role names.
	 * <p>
	 * Note: Takes into account the priority of the roles.
	 *
	 * @return a best-match role, or END_USER if none matches.
	 */
	public static eUserRole getUserRoleFromUserRolesSet(Set<String> userRoles) {
		// Priority order: super user, account admin, reports admin, billing admin, users admin,
		// call queues admin. A set holding BILLING_ADMIN and REPORTS_ADMIN gives REPORTS_ADMIN. A
		// null set gives END_USER.
		eUserRole userRole;
		if (null == userRoles) {
			userRole = END_USER;
		}
		else if (userRoles.contains(ACCOUNT_SUPER_USER.matchingRole)) {
			userRole = ACCOUNT_SUPER_USER;
		}
		else if (userRoles.contains(ACCOUNT_ADMIN.matchingRole)) {
			userRole = ACCOUNT_ADMIN;
		} else if (userRoles.contains(REPORTS_ADMIN.matchingRole)) {
			userRole = REPORTS_ADMIN;
		} else if (userRoles.contains(BILLING_ADMIN.matchingRole)) {
			userRole = BILLING_ADMIN;
		} else if (userRoles.contains(USERS_ADMIN.matchingRole)) {
			userRole = USERS_ADMIN;
		} else if (userRoles.contains(CALL_QUEUES_ADMIN.matchingRole)) {
			userRole = CALL_QUEUES_ADMIN;
		}
		else {
			userRole = END_USER;
		}

		return userRole;
	}

	public String getMatchingRole() {
		return matchingRole;
	}
}
