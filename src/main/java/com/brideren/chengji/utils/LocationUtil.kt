/*
 * Gets one device fix through the AMap location client and turns it into a city and a formatted
 * address by reverse geocoding. The constructor registers the callback and sets one-shot options.
 * A listener must be set with setOnGetLocationListener before locateNow, which otherwise does
 * nothing. Every path through the callbacks ends in one success or failure notification, followed
 * by destroying the location client.
 */
package com.brideren.chengji.utils

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult

class LocationUtil(context: Context) {
    private val locationClient: AMapLocationClient = AMapLocationClient(context.applicationContext)
    private var onGetLocationListener: OnGetLocationListener? = null

    init {
        locationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                if (location != null) {
                    if (location.errorCode == 0) {
                        val point = LatLng(location.latitude, location.longitude)
                        // A new GeocodeSearch is built for each fix. Its result arrives
                        // asynchronously, so this callback returns right after the query starts.
                        val geocodeSearch = GeocodeSearch(context)
                        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, code: Int) {
                                // Only result code 1000 with a non-null result counts as usable.
                                // Anything else falls through to the failure call below.
                                if (code == 1000) {
                                    if (regeocodeResult != null) {
                                        val city = regeocodeResult.regeocodeAddress.city
                                        val address = regeocodeResult.regeocodeAddress.formatAddress
                                        // Success needs both the city and the formatted address to
                                        // be non-empty.
                                        if (city.isNotEmpty() && address.isNotEmpty()) {
                                            onGetLocationListener?.onGetLocationSuccess(point, city, address)
                                        } else
                                            onGetLocationListener?.onGetLocationFailed()
                                        locationClient.onDestroy()
                                        return
                                    }
                                }
                                onGetLocationListener?.onGetLocationFailed()
                                locationClient.onDestroy()
                            }

                            override fun onGeocodeSearched(geocodeResult: GeocodeResult, code: Int) {
                            }
                        })
                        // The query uses a radius of 200 around the fix, with the coordinates
                        // given in the autonavi system.
                        geocodeSearch.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(point.latitude, point.longitude), 200f, "autonavi"))
                        return
                    }
                }
                onGetLocationListener?.onGetLocationFailed()
                locationClient.onDestroy()
            }
        })
        val locationClientOption = AMapLocationClientOption()
        locationClientOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // The client uses one-shot, high-accuracy mode, refuses mock locations, has an 8000 ms
        // HTTP timeout and keeps no cached fixes, so each request waits for a fresh position.
        locationClientOption.isOnceLocation = true
        locationClientOption.isMockEnable = false
        locationClientOption.httpTimeOut = 8000
        locationClientOption.isNeedAddress = true
        locationClientOption.isLocationCacheEnable = false
        locationClient.setLocationOption(locationClientOption)
    }

    fun locateNow() {
        if (onGetLocationListener == null) return
        // Stopping before starting restarts a request that may still be running.
        locationClient.stopLocation()
        locationClient.startLocation()
    }

    fun setOnGetLocationListener(onGetLocationListener: OnGetLocationListener) {
        this.onGetLocationListener = onGetLocationListener
    }

    interface OnGetLocationListener {
        fun onGetLocationSuccess(location: LatLng, city: String, address: String)
        fun onGetLocationFailed()
    }

}
