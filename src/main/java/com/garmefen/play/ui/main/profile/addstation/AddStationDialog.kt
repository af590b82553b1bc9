/*
 * A full-screen dialog fragment collects a new radio station's name, stream URL, email, country,
 * genre and an optional logo, then uploads it through StationsManager. When the view is created it
 * starts loading countries and tags from the API. When each list arrives, its row becomes
 * clickable and opens a picker, and the picker's LiveData selection writes back into the button
 * text. Submitting validates every field, builds a UserStation from the current view text, and
 * attaches a JPEG logo only if a gallery pick has set the image view's tag to true. The API and
 * theme-bus subscriptions share one CompositeDisposable, which is disposed in onDestroy.
 */
package com.garmefen.play.ui.main.profile.addstation

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.api.CountriesApi
import com.garmefen.play.api.TagsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.databinding.AddStationDialogFragmentBinding
import com.garmefen.play.model.UserStation
import com.garmefen.play.ui.CountryUtils
import com.garmefen.play.ui.UIResources
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

class AddStationDialog : DialogFragment() {
    /**
     * Set in onCreateView. The binding getter throws a NullPointerException if it is read before
     * then.
     */
    private var _binding: AddStationDialogFragmentBinding? = null
    private val binding get() = _binding!!
    val TAG: String = this.javaClass.simpleName
    /**
     * Holds the country, tag and theme-bus subscriptions. Once it is disposed, RxJava disposes
     * anything added to it afterwards at once.
     */
    var subscriptions: CompositeDisposable? = CompositeDisposable()
    /**
     * Both API clients are built when the fragment is constructed, from the base URL held by the
     * Common singleton.
     */
    private val tagsAPI = ANRetrofit(Common.getInstance().apiUrl, TagsApi::class.java)
    private val countriesAPI = ANRetrofit(Common.getInstance().apiUrl, CountriesApi::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AddStationDialogFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The rows for country and genre get their click listeners only when these requests
        // succeed. Until then, tapping them does nothing.
        loadCountries()
        loadGenres()
        subscribeToThemeEvents()
        // The tag works as a "user picked a logo" flag. addStation casts it to Boolean, so it must
        // be set here before any submit.
        binding.addStationImage.tag = false
        setupInputFocusChangeListeners()
        setupCloseButton()

        binding.addStationButton.setOnClickListener {
            addStation()
        }

        binding.title.text = StringsManager.getInstance().getString(R.string.an_add_new_station)
        binding.stationNameTitle.text = StringsManager.getInstance().getString(R.string.an_station_name_title)
        binding.streamUrlTitle.text = StringsManager.getInstance().getString(R.string.an_stream_url_title)
        binding.emailAddressTitle.text = StringsManager.getInstance().getString(R.string.an_email_address_title)
        binding.countryTitle.text = StringsManager.getInstance().getString(R.string.an_country)
        binding.genreTitle.text = StringsManager.getInstance().getString(R.string.an_genre_title)
        // These default labels are what buildUserStation sends as country and genre if the user
        // never opens a picker.
        binding.countryButton.text = StringsManager.getInstance().getString(R.string.an_none)
        binding.genreButton.text = StringsManager.getInstance().getString(R.string.an_all)
        binding.agreeTerms.text = StringsManager.getInstance().getString(R.string.an_agree_terms)
        binding.addStationButton.text = StringsManager.getInstance().getString(R.string.an_submit_station)
        binding.addStationImage.setOnClickListener {
            attemptToPickImageFromGallery()
        }

        // Runs last so every view above already exists when it is tinted.
        applyTheme()
    }

    private fun addStation() {
        if (areFieldsValid()) {
            val userStation = buildUserStation()
            userStation.stationLogo =
                if (binding.addStationImage.tag as Boolean)
                    convertBitmapToByteArray()
                else
                    null

            val progressDialog = ProgressDialog()
            progressDialog.show(requireFragmentManager())

            // On success the progress dialog is closed, StationAddedDialog is shown and this
            // dialog dismisses itself. On failure only a long toast appears, and the form stays
            // filled in for another try.
            StationsManager.getInstance().uploadStation(userStation)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    Log.d(TAG, "Station upload SUCCESS!!")
                    progressDialog.dismiss()
                    // This subscription is not held in subscriptions, so the callback can run
                    // after the fragment is detached. In that case requireFragmentManager would
                    // throw.
                    if (isAdded) {
                        StationAddedDialog.showDialog(requireFragmentManager())
                        dismiss()
                    }
                }, { error ->
                    Log.e(TAG, "Station upload FAILURE!! - ${error.stackTrace}", error)
                    progressDialog.dismiss()
                    Toast.makeText(
                        context,
                        StringsManager.getInstance().getString(R.string.an_add_station_error),
                        Toast.LENGTH_LONG
                    ).show()
                })
        }
    }

    private fun attemptToPickImageFromGallery() {
        // If activity is null, the comparison is false and the gallery opens without a permission
        // request.
        if (activity?.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_CODE)
        } else {
            pickImageFromGallery()
        }
    }

    /**
     * Called only when the tag is true, and by then onActivityResult has set a bitmap. Any other
     * drawable would make the BitmapDrawable cast throw. The 512-pixel-wide bitmap is encoded as
     * JPEG at quality 80.
     */
    private fun convertBitmapToByteArray(): ByteArray? {
        val drawable = binding.addStationImage?.drawable
        val bitmap = (drawable as BitmapDrawable).bitmap
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        return stream.toByteArray()
    }

    /**
     * Reads the views at call time. Country and genre come from the button labels, not from a
     * stored selection.
     */
    private fun buildUserStation() = UserStation().apply {
        stationName = binding.stationNameInput.text.toString()
        streamUrl = binding.streamUrlInput.text.toString()
        email = binding.emailAddressInput.text.toString()
        country = binding.countryButton.text.toString()
        genre = binding.genreButton.text.toString()
    }

    // Every field is validated so that all errors are shown at once
    private fun areFieldsValid(): Boolean {
        // Each validate call sits on the left of its &&, so it always runs and sets its own error,
        // and the result is chained forward. For example, with a valid email, an empty name and a
        // filled URL, the URL still clears its error, but validUrl and the final result are false.
        val validEmail = validate(binding.emailAddressInput, StringsManager.getInstance().getString(R.string.an_valid_email_required)) { isValidEmail(it) }
        val validName = validate(binding.stationNameInput, StringsManager.getInstance().getString(R.string.an_empty_station_name)) { it.isNotEmpty() } && validEmail
        val validUrl = validate(binding.streamUrlInput, StringsManager.getInstance().getString(R.string.an_empty_stream_url)) { it.isNotEmpty() } && validName

        // The terms checkbox has no watcher, so its error is refreshed only on each submit
        // attempt.
        binding.agreeTerms.error =
            if (binding.agreeTerms.isChecked)
                null
            else
                StringsManager.getInstance().getString(R.string.an_accept_terms_and_conditions)

        val termsAccepted = binding.agreeTerms.error == null && validUrl
        // These two messages are literal strings rather than ones fetched from StringsManager.
        val validCountry = validate(binding.countryButton, "Choose one country") { it.isNotEmpty() } && termsAccepted
        return validate(binding.genreButton, "Choose one genre") { it.isNotEmpty() } && validCountry
    }

    private fun setupInputFocusChangeListeners() {
        // One listener is shared by the three text inputs. A focused field is tinted colorA.
        // Losing focus restores the colorT tint that applyTheme also sets.
        val focusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            view.background.setColorFilter(
                if (hasFocus)
                    UIResources.getInstance().colorA
                else
                    UIResources.getInstance().colorT,
                PorterDuff.Mode.SRC_ATOP
            )
        }
        binding.stationNameInput.onFocusChangeListener = focusChangeListener
        binding.streamUrlInput.onFocusChangeListener = focusChangeListener
        binding.emailAddressInput.onFocusChangeListener = focusChangeListener
    }

    private fun subscribeToThemeEvents() {
        // Bus events are delivered on the main thread, and only ChangeTheme events trigger a
        // repaint. Other event types are ignored.
        val disposable = UIEventBus.getInstance().observe().
            observeOn(AndroidSchedulers.mainThread())
                .subscribe({ event ->
                    if (event is ChangeTheme)
                        applyTheme()
                }, { error ->
                    Log.e(TAG, "Could not handle events on bus event", error)
                })
        subscriptions?.add(disposable)
    }

    private fun loadCountries() {
        // The !! throws at once if the client has no service. The request runs on the computation
        // scheduler.
        val disposable = countriesAPI.service!!.listCountries()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ countries ->
                binding.countryLayout.setOnClickListener {
                    val countriesDialog = CountriesDialog(countries)
                    countriesDialog.selectedItemLiveData.observe(this@AddStationDialog, Observer {
                        binding.countryButton.text = it.name
                        binding.countryFlag.setImageResource(CountryUtils.getFlagByIso(it.iso))
                        binding.countryFlag.visibility = View.VISIBLE
                    })
                    countriesDialog.show(requireFragmentManager(), "countries dialog")
                }
            }, { throwable ->
                throwable.printStackTrace()
            })
        subscriptions?.add(disposable)
    }

    private fun loadGenres() {
        // If tagsAPI.service is null, the whole chain yields null and nothing is subscribed.
        // Because observeOn comes before the maps, the filtering and sorting run on the main
        // thread.
        val disposable = tagsAPI?.service?.get()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.map { tags ->
                tags.filter { tag -> !tag.name.isNullOrEmpty() }
            }?.map {
                // Nulls sort last in a descending order. For example, counts 5, null and 12 become
                // 12, 5, null.
                it.sortedByDescending { it.stationCount?.toInt() }
            }?.subscribe({ genres ->
                binding.genreLayout.setOnClickListener {
                    val genresDialog = TagsDialog(genres)
                    genresDialog.selectedItemLiveData.observe(this@AddStationDialog, Observer {
                        binding.genreButton.text = it.name
                    })
                    genresDialog.show(requireFragmentManager(), "tags dialog")
                }
            }, { throwable ->
                throwable.printStackTrace()
            })
        // The safe call skips the add when the chain above produced no disposable.
        disposable?.let { subscriptions?.add(it) }
    }

    private fun setupCloseButton() {
        binding.close.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The casts assume the layout gives these views GradientDrawable backgrounds; any other
     * background type throws a ClassCastException. The border dimension is truncated to whole
     * pixels by toInt.
     */
    private fun applyTheme() {
        view?.setBackgroundColor(UIResources.getInstance().colorB1)
        binding.title.setTextColor(UIResources.getInstance().colorT)
        (binding.addStationButton.background as GradientDrawable).setColor(UIResources.getInstance().colorA)
        (binding.countryLayout.background as GradientDrawable).setColor(UIResources.getInstance().colorB2)
        binding.countryButton.setTextColor(UIResources.getInstance().colorT)
        binding.genreButton.setTextColor(UIResources.getInstance().colorT)
        (binding.genreLayout.background as GradientDrawable).setColor(UIResources.getInstance().colorB2)
        binding.addStationCard.setCardBackgroundColor(UIResources.getInstance().colorB2)
        (binding.addStationEdit.background as GradientDrawable).setColor(UIResources.getInstance().colorB2)
        (binding.addStationEdit.background as GradientDrawable).setStroke(
            resources.getDimension(R.dimen.zn_border).toInt(),
            UIResources.getInstance().colorB1
        )
        binding.stationNameTitle.setTextColor(UIResources.getInstance().colorT)
        binding.stationNameInput.setTextColor(UIResources.getInstance().colorT)
        binding.stationNameInput.background.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)

        binding.streamUrlTitle.setTextColor(UIResources.getInstance().colorT)
        binding.streamUrlInput.setTextColor(UIResources.getInstance().colorT)
        binding.streamUrlInput.background.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
        binding.close.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
        binding.countryTitle.setTextColor(UIResources.getInstance().colorT)
        binding.emailAddressTitle.setTextColor(UIResources.getInstance().colorT)
        binding.genreTitle.setTextColor(UIResources.getInstance().colorT)
        binding.emailAddressInput.setTextColor(UIResources.getInstance().colorT)
        binding.emailAddressInput.background.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
        binding.agreeTerms.setTextColor(UIResources.getInstance().colorT)
        // Picks the checkbox tint list from whether UIResources reports a dark theme.
        binding.agreeTerms.supportButtonTintList =
            ContextCompat.getColorStateList(
                requireContext(),
                if (UIResources.getInstance().isThemeDark())
                    R.color.zn_dark_title
                else
                    R.color.zn_light_title
            )
        binding.addStationEdit.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
        binding.countryEdit.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
        binding.genreEdit.setColorFilter(UIResources.getInstance().colorT, PorterDuff.Mode.SRC_ATOP)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the API and theme-bus subscriptions so their callbacks no longer touch views.
        subscriptions?.dispose()
    }

    /**
     * Only afterTextChanged is forwarded, as the edited text converted to a String. The other two
     * callbacks are no-ops.
     */
    private fun TextView.afterTextChanged(afterTextChanged: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                afterTextChanged.invoke(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    /**
     * Sets the error for the current text straight away and adds a watcher that re-checks it on
     * each edit. It returns true only when no error is set. For example, an empty stream URL gets
     * the message and returns false. Typing one character later clears the error through the
     * watcher.
     */
    private fun validate(textField: TextView, message : String, validator: (String) -> Boolean): Boolean {
        textField.afterTextChanged { input ->
            textField.error =
                if (validator(input))
                    null
                else
                    message
        }

        textField.error =
            if (validator(textField.text.toString()))
                null
            else
                message

        return textField.error == null
    }

    /**
     * The email must be non-empty and match Android's built-in email address pattern.
     */
    private fun isValidEmail(email: String) = email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    companion object {
        // These request codes let onActivityResult and onRequestPermissionsResult tell their own
        // results apart.
        private const val IMAGE_PICK_CODE = 1000
        private const val PERMISSION_CODE = 1001

        // The fragment tag is fixed, so every shown instance is registered under the same name.
        fun showDialog(fm: FragmentManager) = AddStationDialog().show(fm, "AddStationDialog")
    }
    private fun pickImageFromGallery() {
        // ACTION_PICK with an image MIME type lets the user choose from any app that offers
        // images.
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, IMAGE_PICK_CODE)
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only one permission is requested, so only the first grant result is checked. An empty
        // array, as on a cancelled request, is treated as denied.
        when (requestCode) {
            PERMISSION_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery()
                } else {
                    Toast.makeText(context, "Permission denied", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_PICK_CODE) {
            val imageUri = data?.data
            // If the result Intent has no URI, the !! throws here.
            val imageStream = activity?.contentResolver?.openInputStream(imageUri!!)
            // use closes the stream. The method returns with no change if there is no stream or if
            // BitmapFactory cannot decode it.
            val selectedImage = imageStream?.use { BitmapFactory.decodeStream(it) } ?: return

            // Width is fixed at 512 and height keeps the aspect ratio. For example, 1024x768 gives
            // 512/1.333 = 384, and 3000x4000 gives 512/0.75 = 682.67, rounded to 683.
            val resizedBitmap = Bitmap.createScaledBitmap(
                selectedImage, 512,
                (512 / (selectedImage.width.toDouble() / selectedImage.height)).roundToInt(), false)
            binding.addStationImage.setImageBitmap(resizedBitmap)
            // From now on, addStation compresses and attaches this bitmap.
            binding.addStationImage.tag = true
            binding.addStationImage.scaleType = ImageView.ScaleType.FIT_XY
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2993) {
            // Result of the country search screen
            val selectedCountryName = data?.getStringExtra("selectedCountryName")
            // Shows the returned name and draws the matching flag to the left of it. The later !!
            // throws if the extra is missing.
            binding.countryButton.text = selectedCountryName
            val flag = resources.getDrawable(CountryUtils.getFlagByCountryName(selectedCountryName!!))
            flag.setBounds(0, 0, 60, 60)
            binding.countryButton.setCompoundDrawablesWithIntrinsicBounds(flag, null, null, null)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The !! assumes the dialog created by the superclass has a window. A plain white
        // background is set behind the full-screen content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        return dialog
    }
}
