package com.tornevex.grg2024.Api

/**
 * A job type row of getType.php; DetailGRG fills it through the setters.
 */
class type() {
    private var tid : String? = null
    private var tname : String? = null

    fun setTid(tid: String) {
        this.tid = tid
    }

    fun setTname(tname: String) {
        this.tname = tname
    }

    fun getTname(): String? {
        return tname
    }
}
