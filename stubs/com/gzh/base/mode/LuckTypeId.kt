// Stand-in for the maker's ad and app SDK, an ad service that is not rebuilt here: the ad kinds.
package com.gzh.base.mode

enum class LuckTypeId { INSERT, NATIVE, REWARD }
