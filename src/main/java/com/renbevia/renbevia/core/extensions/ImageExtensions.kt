package com.renbevia.renbevia.core.extensions

import android.graphics.Bitmap
import android.widget.ImageView
import com.renbevia.travefycommon.globalContext
import com.squareup.picasso.Picasso
import rx.Observable
import rx.schedulers.Schedulers

/**
 * A null or blank url clears the image.
 */
fun ImageView.loadUrl(url: String?) {
    Picasso.with(context).load(if (url.isNullOrBlank()) null else url).into(this)
}

/**
 * Downloads on the io scheduler and emits the bitmap once.
 */
fun String.loadBitmapPicasso(): Observable<Bitmap> {
    return Observable.fromCallable { Picasso.with(globalContext).load(this).get() }
            .subscribeOn(Schedulers.io())
}
