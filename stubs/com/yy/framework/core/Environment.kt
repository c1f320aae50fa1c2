// Working replacement of the host's environment: the context and window manager the host hands to
// the module's services, e.g. Environment(activity, DefaultWindowManager(activity)).
package com.yy.framework.core

import android.content.Context
import com.yy.framework.core.ui.DefaultWindowManager

class Environment(val context: Context, val windowManager: DefaultWindowManager)
