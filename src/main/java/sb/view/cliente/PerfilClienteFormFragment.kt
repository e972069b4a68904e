/*
 * Shows the logged-in client's profile details and photo, lets the user change a password through
 * three validated fields, and opens the privacy dialog and terms screen. Profile data comes from
 * the "cliente" entry in the auth handler's session, so authHandler must hold a logged user before
 * onViewCreated runs. A new photo arrives as an app event. Its Bitmap is shown at once, then
 * JPEG-compressed, Base64-encoded and sent by UpdateUserPhotoCallable on a background thread. Each
 * keystroke in a password field copies the text into registerData and recomputes formIsValid;
 * event listening lasts from onViewCreated to onDestroyView.
 */
package sb.view.cliente

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors

import sb.R
import sb.callables.UpdateUserPhotoCallable
import sb.core.foundation.AppEvent
import sb.core.foundation.SBApplication
import sb.core.view.BaseFragment
import sb.custom.JSLAuthHandler
import sb.custom.JSLEntityLoader
import sb.enums.EventDescription
import sb.enums.RequestCodes
import sb.model.AppContext
import sb.model.Cliente
import sb.utils.CircleTransform
import sb.utils.Converter
import sb.view.TermoDeUsoActivity
import sb.view.menu.MainActivityMenu

class PerfilClienteFormFragment : BaseFragment() {

    /**
     * Mirrors the latest text of the old, new and confirmation password fields; each field's
     * TextWatcher writes its own property before validating.
     */
    val registerData: RegisterData = RegisterData()
    /**
     * Starts false and is overwritten by validateFields on every keystroke; it is true only when
     * the field just edited passed its own check and none of the three password containers shows
     * an error.
     */
    internal var formIsValid: Boolean = false
    private val menuItemClienteId = 1

    /**
     * Must be non-null with a logged user before onViewCreated, since loadUserInfo and
     * loadUserPhoto dereference it with !!; it is also handed to UpdateUserPhotoCallable.
     */
    internal var authHandler: JSLAuthHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before the view exists, so whatever it provides is ready when
        // onViewCreated loads user data.
        SBApplication.injectDependencies(this)
        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true)
        activity?.setTitle(R.string.menu_properties_perfil)
    }

    override fun handleEvent(event: AppEvent?, args: Bundle?, vararg extra: Any?) {
        Log.d("--- PERFIL", "handleEvent $args")
        // Returns early unless the event is a PERFIL_USUARIO event whose args carry source
        // "MainActivityMenu" and the photo view is present.
        if (event?.source != EventDescription.PERFIL_USUARIO || args?.get("source") != "MainActivityMenu"
            || view!!.findViewById<ImageView>(R.id.photo_usr) == null) return
        // The first extra argument must be the Bitmap; any other type makes this cast throw
        // ClassCastException.
        val userPhoto = extra[0] as Bitmap
        view!!.findViewById<ImageView>(R.id.photo_usr).setImageBitmap(userPhoto)
        // The photo is shown locally before the upload starts; the event's "showMessage" flag
        // decides whether the upload callback shows a snackbar.
        updateUserPhoto(userPhoto, args!!.getBoolean("showMessage"))

    }

    private fun updateUserPhoto(userPhoto: Bitmap, showMessage: Boolean) {

        val base64String: String = Base64.encodeToString(getImageAsByteArray(userPhoto), 0)

        Log.d("--- PERFIL ", "getImageAsByteArray(userPhoto) ${getImageAsByteArray(userPhoto)}")
        Log.d("--- PERFIL ", "base64String ${base64String}")
        Log.d("--- PERFIL ", "authHandler ${authHandler}")

        // Each call creates its own single-thread executor and submits the upload; the first
        // lambda shows the user_photo_updated snackbar on the activity's content view when
        // showMessage is true, and the second lambda does nothing.
        Executors.newSingleThreadExecutor()
            .submit(UpdateUserPhotoCallable(base64String, authHandler!!, {
                if (showMessage) Snackbar.make(
                    activity!!.findViewById(android.R.id.content), getString(R.string.user_photo_updated), Snackbar.LENGTH_LONG
                ).show()
            }, { }))
    }

    /**
     * Compresses at JPEG quality 50; use closes the stream after toByteArray has copied its bytes,
     * so the returned array outlives the stream.
     */
    private fun getImageAsByteArray(userPhoto: Bitmap): ByteArray {
        ByteArrayOutputStream().use { byteArrayOutputStream ->
            userPhoto.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
            return byteArrayOutputStream.toByteArray()
        }

    }

    fun setAuthHandler(authHandler: JSLAuthHandler) {
        this.authHandler = authHandler
    }

    /**
     * Loads cliente.foto_url into photo_usr as a 70 dp square passed through CircleTransform; when
     * the URL is empty nothing is requested and the layout's own image stays.
     */
    private fun loadUserPhoto(showLoadedMessage: Boolean) {
        val converter = Converter(context)
        val imageviewSize = converter.pixelFromDP(70)

        // With disk and memory caches both bypassed, each call fetches the image again, so a
        // cached copy cannot hide a newly uploaded photo.
        val loadOptions: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(imageviewSize, imageviewSize)
        val userOptions: RequestOptions = loadOptions
            .skipMemoryCache(true)
            .transform(CircleTransform(activity))

        val loggedUser = authHandler?.loggedUser!!
        // The session entry "cliente" must be a Cliente; a missing or different entry makes the
        // cast throw.
        val cliente = loggedUser.session["cliente"] as Cliente

        if (cliente.foto_url.length > 0) {

            // GlideUrl attaches the headers returned by the entity loader's autenticarFtp() to
            // this request.
            Glide.with(this).load(
                GlideUrl(
                    cliente.foto_url,
                    SBApplication.getIocContainer().get<JSLEntityLoader>("entityLoader")
                        .autenticarFtp()
                )
            ).apply(userOptions).addListener(object : RequestListener<Drawable?> {

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean

                ): Boolean {
                    // On failure the img_visitante drawable is shown with 16 dp padding on every
                    // side.
                    val padding = converter.pixelFromDP(16)
                    view!!.findViewById<ImageView>(R.id.photo_usr).apply {
                        setImageDrawable(ContextCompat.getDrawable(this@PerfilClienteFormFragment.context!!, R.drawable.img_visitante))
                    }
                    view!!.findViewById<ImageView>(R.id.photo_usr).apply {
                        setPadding(padding, padding, padding, padding)
                    }
                    // Returning true marks the failure as handled, so Glide does not apply an
                    // error drawable to the target itself.
                    return true
                }

                override fun onResourceReady(

                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean

                ): Boolean {
                    val profileUpdated = Bundle().apply {
                        putString("source", "MainActivityMenu")
                        putBoolean("showMessage", showLoadedMessage)
                    }
                    // Clears any 16 dp padding left by an earlier failed load so the real photo
                    // fills the view.
                    view!!.findViewById<ImageView>(R.id.photo_usr).setImageDrawable(resource)
                    view!!.findViewById<ImageView>(R.id.photo_usr).apply {
                        setPadding(0, 0, 0, 0)
                    }
                    // Returning false lets Glide also deliver the resource to the into() target.
                    return false

                }

            }).into(view!!.findViewById<ImageView>(R.id.photo_usr))

        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching; the fragment manager adds the root to container.
        return inflater.inflate(R.layout.perfil_cliente_layout, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Paired with unregisterEventListener in onDestroyView, so handleEvent runs only while
        // this view exists.
        SBApplication.registerEventListener(this)
        // User info and photo load here, after inflation, because both write into this fragment's
        // views.
        loadUserInfo()
        loadUserPhoto(false)

        view.findViewById<ImageView>(R.id.photo_usr).setOnClickListener(SelecionarImagemClickListener(this))

        view.findViewById<TextInputEditText>(R.id.input_old_pass)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int,
                    after: Int
                ) {
                }

                // Runs on each keystroke: stores the raw text, then validates it; the other two
                // password watchers follow the same pattern with their own container and property.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    registerData.oldPassword = s.toString()
                    validateFields(
                        requireView().findViewById(R.id.input_old_pass_container),
                        requireView().findViewById(R.id.input_old_pass),
                        s.toString()
                    )
                }
            })

        view.findViewById<TextInputEditText>(R.id.input_new_pass)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    registerData.newPassword = s.toString()
                    validateFields(
                        requireView().findViewById(R.id.input_new_pass_container),
                        requireView().findViewById(R.id.input_new_pass),
                        s.toString()
                    )
                }
            })

        view.findViewById<TextInputEditText>(R.id.input_confirm_new_pass)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int,
                    after: Int
                ) {
                }

                // Only edits to this field recheck the confirmation; changing the new password
                // afterwards leaves the confirmation's error as it was until this field is edited
                // again.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    registerData.newPasswordConfirmation = s.toString()
                    validateFields(
                        requireView().findViewById(R.id.input_confirm_pass_container),
                        requireView().findViewById(R.id.input_confirm_new_pass),
                        s.toString()
                    )
                }
            })

        view.findViewById<FloatingActionButton>(R.id.save_form_fab)
            .setOnClickListener(AtualizarPerfilClickListener(this))

        // Looked up in the host activity's layout, not the fragment's; if the activity has no such
        // button, the safe call leaves it without a listener.
        val btnPivacidade = activity?.findViewById<Button>(R.id.privacidade)
        btnPivacidade?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                dialogPrivacidade()
            }
        })

        val btnTermoUso = activity?.findViewById<Button>(R.id.termo_uso)
        btnTermoUso?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val intent = Intent(context, TermoDeUsoActivity::class.java)
                startActivity(intent)
            }
        })
    }
    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun dialogPrivacidade() {
        // Reads the client through the IoC container's "authHandler" rather than the authHandler
        // field; the cast throws if there is no logged user or session entry.
        val cliente = SBApplication.getIocContainer().get<JSLAuthHandler>("authHandler")
            .loggedUser?.session?.get("cliente") as Cliente
        val telaDialog: AlertDialog.Builder? = context?.let { AlertDialog.Builder(it) }
        telaDialog?.setCancelable(true)
        val contentview = View.inflate(context, R.layout.dialog_opcoes_privacidade, null)
        val notificacao = contentview.findViewById<SwitchCompat>(R.id.switch_notficacao)
        val email = contentview.findViewById<SwitchCompat>(R.id.switch_email)
        val sms = contentview.findViewById<SwitchCompat>(R.id.switch_sms)


        // Switch states are set before the listeners are attached below, so initialising them does
        // not fire the Permitir*CheckedListener callbacks.
        notificacao.isChecked = cliente.permitirNotificacao
        email.isChecked = cliente.permitirEmail
        sms.isChecked = cliente.permitirSMS

        telaDialog?.setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
        notificacao.setOnCheckedChangeListener(PermitirNotificacaoCheckedListener(cliente))

        email.setOnCheckedChangeListener(PermitirEmailCheckedListener(cliente))

        sms.setOnCheckedChangeListener(PermitirSmsCheckedListener(cliente))

        telaDialog?.setView(contentview)
        // The dialog is cancelable, so DialogPrivacidadeDismissListener runs whether it closes by
        // OK, back or a tap outside.
        telaDialog?.setOnDismissListener(DialogPrivacidadeDismissListener(this))
        telaDialog?.show()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        SBApplication.unregisterEventListener(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the camera request code is handled; any other code is ignored here.
        if (requestCode == RequestCodes.CAMERA.code) {
            Log.d("--- grantResults[0] ", "${grantResults.getOrNull(0)}")
            Log.d("--- PERMISSION_GRANTED ", "${PackageManager.PERMISSION_GRANTED}")
            // An empty grantResults, as when the permission prompt is interrupted, counts as
            // denied and shows the alert.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent(Intent.ACTION_PICK).run {
                    type = "image/*"
                    // Started from the activity, so the gallery result arrives in the activity's
                    // onActivityResult under the GALLERY code, not in this fragment.
                    activity?.startActivityForResult(this, RequestCodes.GALLERY.code)
                }
            } else {
                alert(R.string.permission_not_granted_camera)
            }
        }
    }


    /**
     * Sets one field's container error. Empty text always fails as required. Otherwise the rule
     * depends on textView: the old password is checked against the stored one, the new password
     * needs at least 8 characters, and the confirmation must equal the new password field's
     * current text.
     */
    private fun validateFields(inputLayout: TextInputLayout, textView: TextView, value: String) {
            if (value.isNullOrEmpty()) {
                inputLayout.error = getString(R.string.campo_obrigatorio)
                this.formIsValid = false
            } else if (textView == requireView().findViewById<TextInputEditText>(R.id.input_old_pass)) {
                // The current password must match the last one stored in the app context
                val testeSenha = AppContext.getFirst()
                if (testeSenha.ultimoSenha != value){
                    inputLayout.error = getString(R.string.view_perfilcliente_senhaincorreta_error_msg)
                    this.formIsValid = false
                }else{
                    inputLayout.error = null
                    this.formIsValid = true
                }
            } else if(textView == requireView().findViewById<TextInputEditText>(R.id.input_new_pass)) {
                // Example: "abc1234" has 7 characters and is rejected; "abc12345" passes.
                if (value.length < 8){
                    inputLayout.error = getString(R.string.view_perfilcliente_senhapequena_error_msg)
                    this.formIsValid = false
                }else{
                    inputLayout.error = null
                    this.formIsValid = true
                }
            }else if(textView == requireView().findViewById<TextInputEditText>(R.id.input_confirm_new_pass)) {
                val inputNewConfirmPass = requireView().findViewById<TextInputEditText>(R.id.input_new_pass)
                if (value != inputNewConfirmPass.text.toString()) {
                    inputLayout.error = getString(R.string.view_perfilcliente_novasenhanaoconfere_error_msg)
                    this.formIsValid = false
                } else {
                    inputLayout.error = null
                    this.formIsValid = true
                }
            }else {
                inputLayout.error = null
                this.formIsValid = true
            }
            // Example: typing the correct old password clears its own error, but if the new
            // password still shows the length error, formIsValid ends false. A field never typed
            // in has no error and does not block.
            this.formIsValid = this.formIsValid && listOf(
                R.id.input_old_pass_container,
                R.id.input_new_pass_container,
                R.id.input_confirm_pass_container
            ).all { requireView().findViewById<TextInputLayout>(it).error == null }
    }


    /**
     * Inner class, so each instance belongs to one fragment; all three strings stay empty until
     * their field's first keystroke.
     */
    inner class RegisterData {
        var oldPassword: String = ""
        var newPassword: String = ""
        var newPasswordConfirmation: String = ""
    }

    private fun loadUserInfo() {

        // Copies the session Cliente's cpf, email, name and phone into the read-only text views;
        // the session lookup and cast follow the same rules as in loadUserPhoto.
        val loggedUser = authHandler?.loggedUser!!
        val user = loggedUser.session["cliente"] as Cliente
        view!!.findViewById<TextView>(R.id.cpf_value).setText(user.cpf_cliente)
        view!!.findViewById<TextView>(R.id.email_value).setText(user.email)
        view!!.findViewById<TextView>(R.id.name_value).setText(user.nome)
        view!!.findViewById<TextView>(R.id.phone_value).setText(user.telefone)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Item id menuItemClienteId in group 0 with order 0, always shown in the action bar with
        // the ic_clientes icon.
        menu.add(
            0,
            menuItemClienteId,
            0,
            R.string.cadastro
        )?.setIcon(R.drawable.ic_clientes)?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The host activity must be MainActivityMenu or this cast throws; other item ids fall
        // straight through to super.
        if (item.itemId == menuItemClienteId) {
            (activity as MainActivityMenu).gotoMenu(3)
        }
        // super's result is returned even when this fragment handled the item.
        return super.onOptionsItemSelected(item)
    }
}
