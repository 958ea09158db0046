/*
 * Mutable holder for one report's fields: machine details, job data, up to four part and quantity
 * pairs, an image, coordinates and a message. Every field is a nullable string that starts as
 * null.
 */
package com.tornevex.grg2024.Api

class ResponseInsert(){
    var kode:String?=null
    var nama: String?=null
    var proj: String? = null
    var area: String? = null
    var subarea: String? = null
    var idmachine:String? = null
    var serialgrg: String? = null
    var customergrg: String? = null
    var productgrg: String? = null
    var paketgrg : String? = null

    var jobtypegrg : String? = null
    var autowogrg : String?= null
    var eta : String?= null
    var remark : String? = null
    var problem : String? = null

    /**
     * Each part field pairs with the qty field of the same number, for example part2 with qty2.
     */
    var part1 : String? = null
    var qty1 : String? = null
    var part2 : String?=null
    var qty2 : String?=null

    var part3 : String?=null
    var qty3 : String? = null
    var part4 : String? = null
    var qty4 : String? = null

    var imggrg : String? = null



    var latgrg :String? = null
    var longgrg : String?=null

    var pesan: String? = null


}
