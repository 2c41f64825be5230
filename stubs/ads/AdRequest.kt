// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): a plain request object;
// no ad service is asked.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
