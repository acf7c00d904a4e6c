/*
 * A marker type with no fields; its class alone is the message.
 */
package com.velbedor.weather.perspective.bean

class CheckPermissionEvent
