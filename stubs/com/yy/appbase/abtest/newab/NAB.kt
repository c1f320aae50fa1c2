// Working replacement of the app's A/B test groups.
package com.yy.appbase.abtest.newab

enum class NAB {
    A, B
}
