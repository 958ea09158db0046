/*
 * Holds id, tgl and wo; these are null unless all three are passed.
 */
package com.tornevex.grg2024.Api

class grg() {
    var id : String? = null
    var tgl : String? = null
    var wo : String? = null

    constructor(id: String, tgl : String, wo: String) : this() {
        this.id = id
        this.tgl = tgl
        this.wo = wo
    }
}
