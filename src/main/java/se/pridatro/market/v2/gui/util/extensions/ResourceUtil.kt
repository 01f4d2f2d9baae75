/*
 * Two resource helpers: one turns a typed-array resource into its list of resource ids, the other
 * reads the resolved value of a theme attribute.
 */
package se.pridatro.market.v2.gui.util.extensions

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

fun Resources.getIntResArray(intArrayResource: Int): IntArray {
    val typedArray = obtainTypedArray(intArrayResource)
    val nIds = IntArray(typedArray.length())
    for (i in nIds.indices) {
        // Entries that are not resource references come back as 0.
        nIds[i] = typedArray.getResourceId(i, 0)
    }
    typedArray.recycle()
    return nIds
}

fun getColorAttribute(context: Context, attrRes: Int): Int {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(attrRes, typedValue, true)
    return typedValue.data
}
