// Working replacement of the live SDK's toast helper: shows a real android.widget.Toast on the
// host's application context.
package tv.athena.util.toast

import android.widget.Toast
import com.yy.base.env.RuntimeContext

object ToastUtil {
    fun showToast(text: String, duration: Int) {
        Toast.makeText(RuntimeContext.sApplicationContext, text, duration).show()
    }
}
