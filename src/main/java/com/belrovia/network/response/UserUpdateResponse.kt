/*
 * Update reply carrying only the user's first name, which may be null.
 */
package com.belrovia.network.response

class UserUpdateResponse(val first_name: String?)
