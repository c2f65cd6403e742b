/*
 * Every call is the same form POST to the base path; only the field map reaches the server, never
 * the method name. Each call returns the raw Response with a JsonElement body, and the caller
 * checks the status and reads the JSON itself. invoke builds a fresh OkHttp client and Retrofit
 * instance on each call.
 */
package com.fentalia.data.remote

import android.content.Context
import com.fentalia.util.constant.AppURL
import com.google.gson.JsonElement
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The account API: form-encoded POSTs to the API host, the field "command" choosing the call.
 */
interface APIManager {

    @FormUrlEncoded
    @POST("./")
    suspend fun signup(@FieldMap params: HashMap<String, String>): Response<JsonElement>

    @FormUrlEncoded
    @POST("./")
    suspend fun saveDeviceToken(@FieldMap params: HashMap<String, String>): Response<JsonElement>

    @FormUrlEncoded
    @POST("./")
    suspend fun login(@FieldMap params: HashMap<String, String>): Response<JsonElement>

    @FormUrlEncoded
    @POST("./")
    suspend fun actReactFreeVpn(@FieldMap params: HashMap<String, String>): Response<JsonElement>

    @FormUrlEncoded
    @POST("./")
    suspend fun chooseDnsClosetServer(@FieldMap params: HashMap<String, String>): Response<JsonElement>

    @FormUrlEncoded
    @POST("./")
    suspend fun logout(@FieldMap params: HashMap<String, String>): Response<JsonElement>

    @FormUrlEncoded
    @POST("./")
    suspend fun deleteAccount(@FieldMap params: HashMap<String, String>): Response<JsonElement>

    @FormUrlEncoded
    @POST("./")
    suspend fun resetPassword(@FieldMap params: HashMap<String, String>): Response<JsonElement>

    @FormUrlEncoded
    @POST("./")
    suspend fun cancelPlan(@FieldMap params: HashMap<String, String>): Response<JsonElement>

    @FormUrlEncoded
    @POST("./")
    suspend fun createOrderWithAndroidInApp(@FieldMap params: HashMap<String, String>): Response<JsonElement>

    @FormUrlEncoded
    @POST("./")
    suspend fun cancelAndroidPlanIAP(@FieldMap params: HashMap<String, String>): Response<JsonElement>

    companion object {
        private const val BASE_URL = "https://api2.vpnhome.example/"

        /**
         * retryOnConnectionFailure false is for calls that must not be sent twice, such as
         * setting up a product.
         */
        operator fun invoke(context: Context, retryOnConnectionFailure: Boolean = true): APIManager {
            // With retry off, OkHttp does not resend the request after a failed connection; the
            // call fails instead.
            val client = OkHttpClient.Builder()
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .build()
            // Retrofit needs a base URL that ends in a slash; Gson turns each body into the
            // JsonElement the methods return.
            return Retrofit.Builder()
                .baseUrl(AppURL.resolve(BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIManager::class.java)
        }
    }
}
