// Stand-in for the maker's ad and app SDK, an ad service that is not rebuilt here: it has no ad
// positions, so no ad bean is ever found.
package com.gzh.base.data

class XBean(val luckId: String)

object YDetailHelper {
    @JvmStatic
    fun findXBeanByPositionId(positionId: String): XBean? = null
}
