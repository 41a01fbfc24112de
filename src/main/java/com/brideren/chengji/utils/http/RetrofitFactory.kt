package com.brideren.chengji.utils.http

import com.brideren.chengji.config.ServerApi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitFactory {
  /**
   * The scalars converter returns response bodies as raw strings, which HttpRequest parses itself.
   * Connect, read and write each time out after 15 seconds.
   */
  val api:ServerApi= Retrofit.Builder()
      .baseUrl("https://api.example/gunsApi/")
      .addConverterFactory(ScalarsConverterFactory.create())
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .client(
          OkHttpClient.Builder()
              .connectTimeout(15, TimeUnit.SECONDS)
              .readTimeout(15, TimeUnit.SECONDS)
              .writeTimeout(15,TimeUnit.SECONDS).build()
      ).build()

      .create(ServerApi::class.java)
}
