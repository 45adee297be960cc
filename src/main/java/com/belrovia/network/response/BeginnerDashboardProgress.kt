/*
 * Response carrying a single integer count named wCount.
 */
package com.belrovia.network.response

class BeginnerDashboardProgress(val wCount: Int)
