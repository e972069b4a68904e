/*
 * Wraps Fresco image loading for SimpleDraweeView. It also acts as an OkHttp Authenticator that
 * answers challenges with Basic credentials read from the first AppContext. initFresco must run
 * before loadImage, because Fresco's builder needs an initialized pipeline, built here on
 * MyOkHttpClient. The flag turns repeated initFresco calls into no-ops. loadImage sets a
 * placeholder, then installs a controller whose listener relays the final outcome to optional
 * callbacks.
 */
package sb.utils

import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.Base64

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.image.ImageInfo

import java.util.Observable

import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import com.facebook.drawee.view.SimpleDraweeView

import sb.R
import sb.core.foundation.SBApplication
import sb.model.AppContext

object ImageUtils : Observable(), Authenticator {
    private var frescoInitialized = false

    /**
     * Carrega a imagem no [draweeView] usando [url]. Opcionalmente, [onBefore], [onSuccess], [onError] e [onAny]
     * executam qualquer ação desejada.
     */
    fun loadImage(draweeView: SimpleDraweeView, url: String, onBefore: (() -> Unit)? = null,
                  onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null, onAny: (() -> Unit)? = null,
                  resPlaceHolder: Int = R.drawable.ic_not_image) {
        // Runs synchronously before the request is built, not when loading starts.
        onBefore?.invoke()
        // Passing the view's current controller lets Fresco reuse it rather than build a fresh one
        // for each call.
        val controller = Fresco
                .newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setOldController(draweeView.controller)
                .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                        onSuccess?.invoke()
                        // onAny always follows the outcome-specific callback, so it runs once per
                        // final result, success or failure.
                        onAny?.invoke()
                        super.onFinalImageSet(id, imageInfo, animatable)
                    }

                    override fun onFailure(id: String?, throwable: Throwable?) {
                        onError?.invoke()
                        onAny?.invoke()
                        super.onFailure(id, throwable)
                    }
                })
                .build()
        draweeView.hierarchy.setPlaceholderImage(resPlaceHolder)

        // Assigning the controller starts the load; the placeholder was set first so it shows
        // until the image arrives.
        draweeView.controller = controller
    }

    override fun hasChanged(): Boolean {
        return true
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        val appContext = AppContext.getFirst()
        val user = appContext.getImgMctSrvUser()
        val pass = appContext.getImgMctSrvPass()

        // Returns a copy of the challenged request with an added header of "Basic " plus base64 of
        // "user:pass". NO_WRAP keeps the encoded value free of line breaks, which a header value
        // cannot contain.
        return response.request().newBuilder()
                .addHeader("Authorization", "Basic " + Base64.encodeToString("$user:$pass".toByteArray(), Base64.NO_WRAP))
                .build()
    }

    fun initFresco() {
        if (!frescoInitialized) {
            val config = OkHttpImagePipelineConfigFactory
                    .newBuilder(SBApplication.getContext(), MyOkHttpClient())
                    .build()

            Fresco.initialize(SBApplication.getContext(), config)
            frescoInitialized = true
        }
    }
}
