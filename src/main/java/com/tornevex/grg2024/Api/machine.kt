/*
 * Mutable record of a machine's id, serial, customer, product and paket. The fields stay null
 * unless all five are passed to the constructor.
 */
package com.tornevex.grg2024.Api

class machine() {
    var idmachine : String? = null
    var serial : String? = null
    var customer : String? = null
    var product : String? = null
    var paket : String? = null

    constructor(idmachine: String, serial: String, customer: String, product: String, paket: String) : this() {
        this.idmachine = idmachine
        this.serial = serial
        this.customer = customer
        this.product = product
        this.paket = paket
    }
}
