package com.tornevex.grg2024.Models

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds one shared Retrofit on first use and reuses it for every service.
 */
object RetrofitServer {
    private var retrofit: Retrofit? = null
    // The system property grg.server points the app at another backend, such as the stand-in.
    val URL = System.getProperty("grg.server", "https://p1.server.example/views/appsmart2020/")
    val client: Retrofit
        get() {
            // The null check is not synchronized, so two threads may each build one.
            if (retrofit == null) {
                retrofit = Retrofit.Builder().baseUrl(URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit as Retrofit
        }
}
