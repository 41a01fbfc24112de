package com.brideren.chengji.utils.http

import com.brideren.chengji.config.ServerApi
import com.brideren.chengji.config.UrlConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitFactory {
  /**
   * The scalars converter returns response bodies as raw strings, which HttpRequest parses itself.
   * Connect, read and write each time out after 15 seconds.
   * The system property chengji.baseUrl, when set, points the app at another server.
   */
  val api:ServerApi= Retrofit.Builder()
      .baseUrl(System.getProperty("chengji.baseUrl", UrlConfig.baseUrl))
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
