/*
 * A marker type with no fields; only its class carries meaning.
 */
package com.velbedor.weather.perspective.bean

class BKNotifyMessageEvent
