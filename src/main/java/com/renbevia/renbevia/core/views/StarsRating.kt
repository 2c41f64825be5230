/*
 * Shows a fractional rating as five star images, each drawn empty, half or full. setRating lowers
 * the value by one for each later star, so setStar can judge every star against the same
 * thresholds.
 */
package com.renbevia.renbevia.core.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView

class StarsRating: LinearLayout {

    private val star1: ImageView by bindView(R.id.starrating_1)
    private val star2: ImageView by bindView(R.id.starrating_2)
    private val star3: ImageView by bindView(R.id.starrating_3)
    private val star4: ImageView by bindView(R.id.starrating_4)
    private val star5: ImageView by bindView(R.id.starrating_5)

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    /**
     * For 3.6, stars one to three get 3.6, 2.6 and 1.6 (full), star four gets 0.6 (half) and star
     * five gets -0.4 (empty).
     */
    fun setRating(stars:Float){
        setStar(star1, stars)
        setStar(star2, stars-1)
        setStar(star3, stars-2)
        setStar(star4, stars-3)
        setStar(star5, stars-4)
    }

    /**
     * Below 0.25 is empty, 0.25 up to 0.75 is half, and 0.75 or more is full. NaN matches no
     * branch and leaves the image unchanged.
     */
    private fun setStar(star: ImageView, stars: Float){
        if(stars<.25) star.setImageResource(R.drawable.ic_star_border_black_24px)
        if(stars>=.25 && stars<.75) star.setImageResource(R.drawable.ic_star_half_black_24px)
        if(stars>=.75) star.setImageResource(R.drawable.ic_star_black)
    }
}
