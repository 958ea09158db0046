/*
 * Declares the backend calls that Retrofit implements. Each one sends a form-encoded POST to a PHP
 * script relative to RetrofitServer's base URL, passing the annotated fields, and returns a
 * Call<ResponseInsert> that does nothing until it is executed or enqueued.
 */
package com.tornevex.grg2024.Models

import com.tornevex.grg2024.Api.ResponseInsert

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {
    @FormUrlEncoded
    @POST("login.php")
    fun login(
        @Field("username") username : String,
        @Field("password") password : String
    ): Call<ResponseInsert>
    @FormUrlEncoded
    @POST("getWOGRG.php")
    fun getWOGRG(
        @Field("project") project : String
    ): Call<ResponseInsert>
    @FormUrlEncoded
    @POST("getGRG.php")
    fun getGRG(
        @Field("id") id : String,
        @Field("wo") wo: String
    ): Call<ResponseInsert>
    @FormUrlEncoded
    @POST("getReportGRG.php")
    fun getReportGRG(
        @Field("id") id : String
    ): Call<ResponseInsert>
}
