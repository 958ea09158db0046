/*
 * Holds a problem id and name, null unless both are passed.
 */
package com.tornevex.grg2024.Api

class problem() {
    var proid : String? = null
    var proname : String? = null

    constructor(proid: String, proname: String) : this() {
        this.proid = proid
        this.proname = proname
    }

}
