// Stand-in for the AMap search SDK's GeocodeResult: never produced, the app only looks up addresses
// of points (see GeocodeSearch).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
