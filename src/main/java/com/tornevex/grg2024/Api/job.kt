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

    /**
     * The spinner of InputReportGRG shows each row by its name.
     */
    override fun toString(): String {
        return jname ?: ""
    }
}
