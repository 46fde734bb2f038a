/*
 * Plain holder for a url and a key, both mutable.
 */
package com.solvidor.contacts.network

class UpdateProfilePictureResponse(var url: String, var key: String)
