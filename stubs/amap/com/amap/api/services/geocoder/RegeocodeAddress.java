// Stand-in for the AMap search SDK's RegeocodeAddress: city and formatted address from an
// android.location.Address.
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {
    private final String city;
    private final String formatAddress;

    RegeocodeAddress(Address address) {
        // Municipalities may come with no locality: the admin area is the city then.
        String city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
        this.city = city == null ? "" : city;
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) lines.append(' ');
            lines.append(address.getAddressLine(i));
        }
        formatAddress = lines.toString();
    }

    public String getCity() {
        return city;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
