package com.tornevex.grg2024.Api

class job() {
    var jid : String? = null
    var jname : String? = null

    /**
     * The no-arg constructor leaves jid and jname null.
     */
    constructor(jid: String, jname: String) : this() {
        this.jid = jid
        this.jname = jname
    }

}
