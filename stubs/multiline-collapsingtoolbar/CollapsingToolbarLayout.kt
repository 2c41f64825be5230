// Stand-in for net.opacapp:multiline-collapsingtoolbar (not served by any registry here): the design
// library's own CollapsingToolbarLayout under the library's name, so the title is shown on one line.
// The library's own layout attributes (app:maxLines, app:lineSpacingExtra, ...) are not declared.
package net.opacapp.multilinecollapsingtoolbar

import android.content.Context
import android.util.AttributeSet

class CollapsingToolbarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : android.support.design.widget.CollapsingToolbarLayout(context, attrs, defStyleAttr)
