package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object HandlerFactory {
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Any exception while building the main-thread handler leaves it null instead of failing
     * initialisation of this object.
     */
    private val mainThreadHandler = runCatching {
        MainThreadHandler(
            handler = createHandler(
                looper = Looper.getMainLooper(),
                async = true
            )
        )
    }.getOrNull()

    /**
     * Creates a new Handler bound to the given Looper.
     *
     * @param looper The Looper to bind the Handler to.
     * @param async If true, the Handler will be asynchronous.
     * An asynchronous Handler does not enforce strict message ordering and is not affected
     * by synchronization barriers.
     *
     * @return A new Handler instance.
     */
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        // A non-async request, or an API level below 16, always gets a plain synchronous Handler.
        if (async && Build.VERSION.SDK_INT >= 16) {
            // Handler.createAsync is only available from API 28.
            if (Build.VERSION.SDK_INT >= 28) {
                val asyncMethod = Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                )
                // createAsync is static, so it is invoked with a null receiver.
                return asyncMethod.invoke(null /* receiver */, looper) as Handler
            }

            // Fallback to the pre-API 28 bypass for the constructor.
            val constructor = try {
                Handler::class.java
                    .getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
            } catch (e: NoSuchMethodException) {
                // When that constructor is absent the Handler is synchronous, so async is not
                // guaranteed below API 28.
                return Handler(looper)
            }
            // The null is the callback, and true makes the Handler asynchronous.
            return constructor.newInstance(looper, null, true)
        }

        return Handler(looper)
    }
}
