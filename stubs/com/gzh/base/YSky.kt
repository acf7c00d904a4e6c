// Stand-in for the maker's ad and app SDK, an ad service that is not rebuilt here: no working
// decoder; strings come back as they are.
package com.gzh.base

object YSky {
    @JvmStatic
    fun decode(text: String) = text
}
