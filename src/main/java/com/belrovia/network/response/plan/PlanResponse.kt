/*
 * Response type with no fields.
 */
package com.belrovia.network.response.plan

class PlanResponse
