/*
 * Integer launch type codes, marked @Keep so code shrinking does not remove them.
 */
package io.miniapp.core.openplatform.miniapp

import androidx.annotation.Keep

@Keep
const val TYPE_WEB_VIEW_BUTTON = 0

@Keep
const val TYPE_SIMPLE_WEB_VIEW_BUTTON = 1

@Keep
const val TYPE_BOT_MENU_BUTTON = 2

@Keep
const val TYPE_WEB_VIEW_BOT_APP = 3
