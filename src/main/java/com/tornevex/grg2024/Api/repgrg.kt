/*
 * Mutable record of a report entry: ids, work order, job status, department, and work start and
 * finish times, all nullable strings.
 */
package com.tornevex.grg2024.Api

class repgrg() {
    var idrep : String ? = null
    var idsfrep : String ? = null
    var wosf : String ? = null
    var jobstat : String ? = null
    var depart : String ? = null
    var workstart : String ? = null
    var workfinish : String ? =null

    /**
     * Fills every field at once; the empty primary constructor leaves all seven null for later
     * assignment.
     */
    constructor(
        idrep: String,
        idsfrep: String,
        wosf: String,
        jobstat: String,
        depart: String,
        workstart: String,
        workfinish: String
    ) : this() {
        this.idrep = idrep
        this.idsfrep = idsfrep
        this.wosf = wosf
        this.jobstat = jobstat
        this.depart = depart
        this.workstart = workstart
        this.workfinish = workfinish
    }

}
