/*
 * Pairs a page id with its name; both are required and immutable.
 */
package com.solvidor.vbs.account.impl.network.login

data class FacebookPage(val facebookPageId : String, val facebookPageName : String)
