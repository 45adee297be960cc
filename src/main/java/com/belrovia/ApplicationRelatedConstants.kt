/*
 * Holds a mutable, process-wide app name shared through a companion object.
 */
package com.belrovia

class ApplicationRelatedConstants { companion object {
    var APPNAME = ""

  }
}
