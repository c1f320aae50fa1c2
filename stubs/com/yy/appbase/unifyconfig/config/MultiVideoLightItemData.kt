// Working replacement of the app's light-effect item of multi-person video: handed through as is.
package com.yy.appbase.unifyconfig.config

class MultiVideoLightItemData
