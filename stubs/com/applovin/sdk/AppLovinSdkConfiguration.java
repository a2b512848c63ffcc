// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt here): the country comes from the
// device locale.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
