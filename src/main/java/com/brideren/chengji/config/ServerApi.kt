/*
 * Declares the driver app's HTTP calls as a Retrofit interface. Every method is a POST whose path
 * comes from UrlConfig, and an RxJava Observable emits the raw response body as a String for
 * callers to parse. Methods take one of three shapes: a prebuilt RequestBody sent as is,
 * form-encoded fields, or a header only. Most calls carry the login token in the Authorization
 * header.
 */
package com.brideren.chengji.config

import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface ServerApi {

    /**
     * This call, findPassword and getVerifyCode are the only three without an Authorization
     * header.
     */
    @POST(UrlConfig.loginUrl)
    fun login(@Body requestBody: RequestBody): Observable<String>

    @POST(UrlConfig.findPasswordUrl)
    fun findPassword(@Body requestBody: RequestBody): Observable<String>

    /**
     * The token string is put into the Authorization header exactly as given, so any scheme prefix
     * must already be part of it.
     */
    @POST(UrlConfig.modifyPasswordUrl)
    fun modifyPassword(@Header("Authorization") token: String, @Body requestBody: RequestBody): Observable<String>

    /**
     * Sends only the token header; the POST has no body.
     */
    @POST(UrlConfig.getCustomerServicePhoneUrl)
    fun getCustomerServicePhone(@Header("Authorization") token: String): Observable<String>

    @POST(UrlConfig.getVerifyCodeUrl)
    fun getVerifyCode(@Body requestBody: RequestBody): Observable<String>

    @POST(UrlConfig.getDriverInfoUrl)
    fun getDriverInfo(@Header("Authorization") token: String): Observable<String>

    @POST(UrlConfig.getDriverPointUrl)
    fun getDriverPoint(@Header("Authorization") token: String, @Body requestBody: RequestBody): Observable<String>

    @POST(UrlConfig.getAllMissionUrl)
    fun getAllMission(@Header("Authorization") token: String, @Body requestBody: RequestBody): Observable<String>

    @POST(UrlConfig.findIssuedMissionUrl)
    fun findIssuedMission(@Header("Authorization") token: String, @Body requestBody: RequestBody): Observable<String>

    @FormUrlEncoded
    @POST(UrlConfig.choosePreExecuteMissionUrl)
    fun choosePreExecuteMission(@Header("Authorization") token: String, @Field("tiId") missionId: String): Observable<String>

    @FormUrlEncoded
    @POST(UrlConfig.refusedMissionUrl)
    fun refusedMission(@Header("Authorization") token: String, @Field("tiId") missionId: String, @Field("trrId") reasonId: String): Observable<String>

    /**
     * pos and addr send the location and address strings the caller supplies; the same fields
     * appear on completeMission, passengerGetOn and passengerGetOff.
     */
    @FormUrlEncoded
    @POST(UrlConfig.executeMissionUrl)
    fun executeMission(@Header("Authorization") token: String, @Field("tiId") missionId: String, @Field("pos") location: String, @Field("addr") address: String): Observable<String>

    @FormUrlEncoded
    @POST(UrlConfig.completeMissionUrl)
    fun completeMission(@Header("Authorization") token: String, @Field("tiId") missionId: String, @Field("pos") location: String, @Field("addr") address: String): Observable<String>

    /**
     * oiId identifies the order within mission tiId whose passenger boards.
     */
    @FormUrlEncoded
    @POST(UrlConfig.passengerGetOnUrl)
    fun passengerGetOn(@Header("Authorization") token: String,
                       @Field("tiId") missionId: String, @Field("oiId") orderId: String, @Field("pos") location: String, @Field("addr") address: String): Observable<String>

    @FormUrlEncoded
    @POST(UrlConfig.passengerGetOffUrl)
    fun passengerGetOff(@Header("Authorization") token: String,
                        @Field("tiId") missionId: String, @Field("oiId") orderId: String, @Field("pos") location: String, @Field("addr") address: String): Observable<String>

    @POST(UrlConfig.getLineTypeListUrl)
    fun getLineTypeList(@Header("Authorization") token: String, @Body requestBody: RequestBody): Observable<String>

    @POST(UrlConfig.getRefuseReasonUrl)
    fun getRefuseReason(@Header("Authorization") token: String, @Body requestBody: RequestBody): Observable<String>

    @POST(UrlConfig.getMessageListUrl)
    fun getMessageListUrl(@Header("Authorization") token: String, @Body requestBody: RequestBody): Observable<String>

    /**
     * The trace payload is whatever RequestBody the caller builds, and its content type comes from
     * that body.
     */
    @POST(UrlConfig.uploadOrderTraceUrl)
    fun uploadOrderTrace(@Header("Authorization") token: String, @Body requestBody: RequestBody): Observable<String>

    @POST(UrlConfig.getMissionOrderListUrl)
    fun getMissionOrderList(@Header("Authorization") token: String, @Body requestBody: RequestBody): Observable<String>

    @POST(UrlConfig.getOrderPassengerListUrl)
    fun getOrderPassengerList(@Header("Authorization") token: String, @Body requestBody: RequestBody): Observable<String>

    @POST(UrlConfig.complaintPassengerUrl)
    fun complaintPassenger(@Header("Authorization") token: String, @Body requestBody: RequestBody): Observable<String>
}
