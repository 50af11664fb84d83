/*
 * Collects a user's profile (name, birthday, mobile, email, password, stated source and avatar)
 * and saves it through Parse. onCreate fills the fields from the current ParseUser and any active
 * gift invite. It then attaches watchers that reformat birthday and mobile text as it is typed and
 * show or hide the continue button, plus focus listeners that validate a field when it loses
 * focus. Validation reports a problem by throwing InvalidUserPropertyException, whose type code is
 * mapped to an error on the matching TextInputLayout. continueClick either signs up a new
 * ParseUser and re-enters itself, or saves the existing user and routes to sign-in or PIN
 * verification; the avatar comes back from a gallery/camera chooser and is decoded by the
 * companion's getCorrectlyOrientedImage.
 */
package com.rennolix.activity

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.ArrayAdapter

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.UserSessionManager
import com.rennolix.model.GiftInvite
import com.rennolix.util.getAvatarBitmap
import com.rennolix.util.getAvatarURL
import com.rennolix.util.getBirthday
import com.rennolix.util.getFacebookID
import com.rennolix.util.getFirstName
import com.rennolix.util.getLastName
import com.rennolix.util.getMobileNumber
import com.rennolix.util.getStringOrNull
import com.rennolix.util.isMobileVerified
import com.rennolix.util.isUnderage
import com.rennolix.util.isValidPhoneNumber
import com.rennolix.util.setHTMLText
import com.rennolix.util.toMMddyyyy
import com.ixlelix.emailvalidator.EmailValidator
import com.squareup.picasso.Picasso
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose

import kotlinx.android.synthetic.main.activity_registration_profile.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RegistrationProfileActivity : com.rennolix.activity.BaseActivity() {
    /**
     * Feeds the analytics event name built in trackScreenView.
     */
    override var screenName = "Registration Profile"

    /**
     * After the base tracking, sends one extra event named from screenName, which here gives
     * "Registration Profile Viewed".
     */
    override fun trackScreenView() {
        super.trackScreenView()

        AnalyticsTracker.getInstance().trackEvent(this, "$screenName Viewed")
    }

    /**
     * The layout must be set before prepopulateFields touches the synthetic views. Fields are
     * filled before any TextWatcher is attached, so prepopulated text is not reformatted and does
     * not toggle the button; onResume sets the button state afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_profile)

        prepopulateFields()

        // The resource entries are shuffled first, and only then is an empty entry inserted at
        // index 0. The spinner therefore starts on a blank choice, and writeToCurrentUser skips
        // saving stated_source while that blank entry is selected.
        val statedSources: List<String> = ArrayList<String>().apply {
            addAll(resources.getStringArray(R.array.stated_sources))
            shuffle()
        }.apply {
            add(0, "")
        }

        spinnerStatedSource.adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, statedSources)

        // The formatter lives in the companion and is replaced on every onCreate; the mobile
        // watcher below reuses it with "US" as the default region.
        phoneNumberFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter("US")

        for (editText in allEditTexts) {
            // Add TextWatchers to set auto format and hide / show the continue button based on field text
            editText.addTextChangedListener(object : TextWatcher {
                // Runs after every edit, including the programmatic setText calls made in
                // onTextChanged, so the button state tracks the final reformatted text.
                override fun afterTextChanged(s: Editable?) {
                    setContinueButtonHidden(!allFieldsAreFilledIn())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Unused
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The branch is chosen by the captured field, not by s, because one listener
                    // object is created per field in this loop.
                    when (editText) {

                        editTextBirthday -> {
                            val originalString: String = s.toString()
                            // setText re-enters this watcher. The inequality check means the field
                            // is rewritten only when toMMddyyyy returns something different, and
                            // the cursor is then moved to the end of the new text.
                            val birthdayString = originalString.toMMddyyyy()

                            if (birthdayString != originalString) {
                                editText.setText(birthdayString)
                                editText.setSelection(birthdayString.length)
                            }
                        }

                        editTextMobile -> {
                            val originalString: String = s.toString()
                            var phoneString = ""

                            // The formatter is cleared on each change and the whole current text
                            // is fed again. The result therefore reflects the full text rather
                            // than piling up digits across calls.
                            phoneNumberFormatter?.clear()

                            if (s != null) {
                                // Text that isValidPhoneNumber accepts is parsed with "US" as
                                // default region and shown in INTERNATIONAL format. Otherwise
                                // every character goes through inputDigit, and the string returned
                                // for the last character wins. With no formatter the result is "".
                                if (s.toString().isValidPhoneNumber()) {
                                    val phoneNumber = PhoneNumberUtil.getInstance().parse(s.toString(), "US")
                                    phoneString = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                                } else {
                                    s.forEach { c -> phoneString = phoneNumberFormatter?.inputDigit(c) ?: "" }
                                }

                                val trimmedPhoneString = phoneString.trim()

                                // The field is replaced only when it differs from both the
                                // formatted string and its trimmed form. A result that differs
                                // only by surrounding spaces therefore causes no further setText
                                // and watcher pass.
                                if (originalString != phoneString && originalString != trimmedPhoneString) {
                                    editText.setText(phoneString)
                                    editText.setSelection(phoneString.length)
                                }
                            }
                        }
                    }
                }
            })

            // Add focus change listener to validate and inform user when they're done editing the field
            editText.setOnFocusChangeListener { view, focused ->
                if (focused) {
                    // Gaining focus scrolls the field into view, except for the first-name field.
                    if (view != editTextFirstNameProfile) {
                        scrollToView(view)
                    }
                } else {
                    // Losing focus validates just this field. A thrown type is turned into an
                    // error on that field's layout; both birthday types show the underage message,
                    // and any other exception is caught and ignored.
                    if (view is TextInputEditText) {
                        try {
                            validateField(view)
                        } catch(e : Exception) {
                            when (e) {
                                is InvalidUserPropertyException -> {
                                    when (e.type) {
                                        InvalidUserPropertyException.TYPE_INVALID_FIRST_NAME -> handleInvalidName(editTextFirstNameProfile)
                                        InvalidUserPropertyException.TYPE_INVALID_LAST_NAME -> handleInvalidName(editTextLastNameProfile)
                                        InvalidUserPropertyException.TYPE_INVALID_BIRTHDAY -> handleUnderage()
                                        InvalidUserPropertyException.TYPE_UNDERAGE -> handleUnderage()
                                        InvalidUserPropertyException.TYPE_INVALID_MOBILE -> handleInvalidMobile()
                                        InvalidUserPropertyException.TYPE_INVALID_EMAIL -> handleInvalidEmail()
                                        InvalidUserPropertyException.TYPE_INVALID_PASSWORD -> handleInvalidPassword()
                                        InvalidUserPropertyException.TYPE_EMAIL_IN_USE -> handleEmailInUse()
                                        InvalidUserPropertyException.TYPE_MOBILE_IN_USE -> handleMobileInUse()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The text is built as HTML: the lead string, a line break, then the privacy policy
            // and terms anchors joined by "&". LinkMovementMethod makes those anchors clickable.
            textViewPrivacyPolicyAndTOS.movementMethod = LinkMovementMethod.getInstance()

            val privacyPolicyAndTOSString: String = getString(R.string.sign_up_privacy_policy_tos)
            val privacyPolicyString: String = "<a href=https://company.example/privacy-policy >${getString(R.string.privacy_policy)}</a>"
            val tosString: String = "<a href=https://company.example/terms-of-service >${getString(R.string.terms_of_service)}</a>"
            val htmlString = "$privacyPolicyAndTOSString<br>$privacyPolicyString & $tosString"

            textViewPrivacyPolicyAndTOS.setHTMLText(htmlString)
        }
    }

    /**
     * Focuses the first empty field in allEditTexts order. The button state is set without
     * animation so it appears correct at once, for example when prepopulation already filled every
     * field.
     */
    override fun onResume() {
        super.onResume()

        val firstFieldThatNeedsInput: TextInputEditText? = firstFieldThatNeedsInput()

        if (firstFieldThatNeedsInput != null) {
            firstFieldThatNeedsInput.requestFocus()
        }

        setContinueButtonHidden(!allFieldsAreFilledIn(), animated = false)
    }

    /**
     * Becomes true only after an image picked here was decoded and shown. writeToCurrentUser
     * uploads the avatar only when this is set, so an avatar loaded by prepopulateFields is not
     * uploaded again.
     */
    var avatarBitmapSet = false
    /**
     * Set in avatarClick just before the chooser starts. outputFileUri is where camera apps were
     * asked to write the photo, and onActivityResult reads it back from there.
     */
    private var file: File? = null
    private var outputFileUri: Uri? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_IMAGE_PICKER) {
            if (resultCode != Activity.RESULT_OK)
                return

            // A camera result is assumed when there is no result intent, no data URI, or the
            // capture action. In that case the image is read from outputFileUri instead of the
            // returned URI.
            val isCamera = data == null || data.data == null || MediaStore.ACTION_IMAGE_CAPTURE == data.action

            var orientation: Int? = null
            val uri: Uri? = if (isCamera) outputFileUri else data?.data

            if (uri != null) {
                try {
                    if (isCamera) {
                        // The EXIF rotation tags are mapped to degrees. Any other tag value means
                        // no rotation. For gallery picks the value stays null, so
                        // getCorrectlyOrientedImage queries MediaStore for it.
                        orientation = ExifInterface(uri.path!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
                        orientation = when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> 90
                            ExifInterface.ORIENTATION_ROTATE_180 -> 180
                            ExifInterface.ORIENTATION_ROTATE_270 -> 270
                            else -> 0
                        }
                    }

                    // Any exception from reading or decoding is swallowed. The view and
                    // avatarBitmapSet then keep their earlier values, because the flag is set only
                    // after the bitmap is shown.
                    val avatarBitmap = RegistrationProfileActivity.getCorrectlyOrientedImage(this, uri, orientation)

                    imageViewAvatar.setImageBitmap(avatarBitmap)

                    avatarBitmapSet = true
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * While a Parse user exists, back asks for confirmation and "yes" finishes every activity in
     * the task via finishAffinity. Without a user, back behaves normally.
     */
    override fun onBackPressed() {
        if (ParseUser.getCurrentUser() != null)
            AlertDialog.Builder(this)
                    .setTitle(R.string.quit_confirm_title)
                    .setMessage(R.string.quit_confirm_message)
                    .setNegativeButton(R.string.no) { dialog: DialogInterface, whichButton: Int -> }
                    .setPositiveButton(R.string.yes) { dialog: DialogInterface, whichButton: Int ->
                        finishAffinity()
                    }.create().show()
        else {
            super.onBackPressed()
        }
    }

    /**
     * Runs in two passes for a new user. With no current user, writeToCurrentUser returns without
     * writing, and a ParseUser is built from email (also used as username), password and mobile
     * and then signed up. On success the signed-up user is current, so the recursive call
     * validates again, writes the profile fields and takes the save branch. Validation failures
     * are mapped to field errors before any network call.
     */
    fun continueClick(v: View) {
        trackActionTapped("continue")

        try {
            validateAllFields()

            writeToCurrentUser()

            showFullScreenLoadingView(true)

            UserSessionManager.setRegistration(true)

            var user = ParseUser.getCurrentUser()

            if (user == null) {
                user = ParseUser()

                val mobile = editTextMobile.text.toString()
                val email = editTextEmail.text.toString()
                val password = editTextPassword.text.toString()

                // The email doubles as the Parse username, so both carry the same value.
                user!!.username = email
                user!!.setPassword(password)
                user!!.email = email

                user!!.put("mobile", mobile)

                user!!.signUpInBackground { e ->
                    if (e == null) {
                        // Re-entering continueClick tracks the tap again and shows the loading
                        // view again, now with a current user.
                        continueClick(v)
                    } else {
                        dismissFullScreenLoadingView(animated = true)

                        handleParseUserSaveFailure(e)
                    }
                }

                // Stops this pass; the sign-up callback drives the next step.
                return
            } else {
                user!!.saveInBackground { e ->
                    if (e == null) {
                        // After a successful save, a verified mobile goes straight to
                        // userDidSignIn. Otherwise the PIN verification screen opens with the
                        // stored mobile number and the loading view is dismissed.
                        if (ParseUser.getCurrentUser().isMobileVerified()) {
                            UserSessionManager.userDidSignIn(this)
                        } else {
                            // Send user to phone number verification
                            startActivity(PinVerificationActivity.newIntent(this, ParseUser.getCurrentUser().getMobileNumber()!!, true))
                            dismissFullScreenLoadingView(animated = true)
                        }
                    } else {
                        handleParseUserSaveFailure(e)
                        dismissFullScreenLoadingView(animated = true)
                    }
                }
            }
        } catch(e : Exception) {
            // Only InvalidUserPropertyException is acted on. Any other exception thrown in the
            // try, including one from writeToCurrentUser, is caught and ignored.
            when (e) {
                is InvalidUserPropertyException -> {
                    when (e.type) {
                        InvalidUserPropertyException.TYPE_INVALID_FIRST_NAME -> handleInvalidName(editTextFirstNameProfile)
                        InvalidUserPropertyException.TYPE_INVALID_LAST_NAME -> handleInvalidName(editTextLastNameProfile)
                        InvalidUserPropertyException.TYPE_INVALID_BIRTHDAY -> handleUnderage()
                        InvalidUserPropertyException.TYPE_UNDERAGE -> handleUnderage()
                        InvalidUserPropertyException.TYPE_INVALID_MOBILE -> handleInvalidMobile()
                        InvalidUserPropertyException.TYPE_INVALID_EMAIL -> handleInvalidEmail()
                        InvalidUserPropertyException.TYPE_INVALID_PASSWORD -> handleInvalidPassword()
                        InvalidUserPropertyException.TYPE_EMAIL_IN_USE -> handleEmailInUse()
                        InvalidUserPropertyException.TYPE_MOBILE_IN_USE -> handleMobileInUse()
                    }
                }
            }
        }
    }

    fun avatarClick(v: View) {
        trackActionTapped("avatar")

        // Requests both permissions together. The completion callback runs once the requests
        // finish, and each grant is then checked on its own.
        RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .`as`(AutoDispose.autoDisposable<Boolean>(scope))
                .subscribe({ }, { }, {
                    // Once the permission requests complete, offer the gallery picker plus any camera apps
                    if (RxPermissions(this).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // The capture file goes in a directory under external storage, named img_
                        // followed by the current time in milliseconds and .jpg, so each tap gets
                        // a new file.
                        val directory = File(Environment.getExternalStorageDirectory().toString() + File.separator + "MyDir" + File.separator)
                        directory.mkdirs()

                        val fileName = "img_" + System.currentTimeMillis() + ".jpg"
                        val imageFile = File(directory, fileName)

                        outputFileUri = Uri.fromFile(imageFile)
                        file = imageFile

                        // Every camera activity gets its own explicit copy of the capture intent
                        // with EXTRA_OUTPUT. The photo is then written to outputFileUri, which is
                        // why onActivityResult reads it from there.
                        val cameraIntents = ArrayList<Intent>()
                        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        val cameraActivities = packageManager.queryIntentActivities(captureIntent, 0)

                        for (resolveInfo in cameraActivities) {
                            val packageName = resolveInfo.activityInfo.packageName
                            val intent = Intent(captureIntent)
                            intent.component = ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
                            intent.setPackage(packageName)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
                            cameraIntents.add(intent)
                        }

                        val galleryIntent = Intent()
                        galleryIntent.type = "image/*"
                        galleryIntent.action = Intent.ACTION_GET_CONTENT

                        // The chooser wraps the gallery intent. EXTRA_INITIAL_INTENTS adds the
                        // camera entries next to it, but only when the camera permission was
                        // granted.
                        val chooserIntent = Intent.createChooser(galleryIntent, "Select Source")

                        if (RxPermissions(this).isGranted(Manifest.permission.CAMERA)) {
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toTypedArray<Parcelable>())
                        }

                        // The result comes back to onActivityResult under
                        // REQUEST_CODE_IMAGE_PICKER.
                        startActivityForResult(chooserIntent, REQUEST_CODE_IMAGE_PICKER)
                    }
                })
    }

    /**
     * Clears every field's error first, then validates in allEditTexts order. The first failing
     * field throws and stops the pass, so at most one field shows an error afterwards.
     */
    @Throws(InvalidUserPropertyException::class)
    private fun validateAllFields() {
        allEditTexts
                .mapNotNull { textInputLayoutForEditText(it) }
                .forEach { it.error = null }

        allEditTexts
                .forEach { validateField(it) }
    }

    /**
     * All six texts are read, but only the passed field is checked. A field not named in the when
     * passes without throwing.
     */
    @Throws(InvalidUserPropertyException::class)
    private fun validateField(editText: TextInputEditText) {
        val textInputLayout = textInputLayoutForEditText(editText)

        textInputLayout?.error = null

        val firstName = editTextFirstNameProfile.text.toString()
        val lastName = editTextLastNameProfile.text.toString()
        val birthday = editTextBirthday.text.toString()
        val mobile = editTextMobile.text.toString()
        val email = editTextEmail.text.toString()
        val password = editTextPassword.text.toString()

        when (editText) {
            editTextFirstNameProfile -> if (firstName.isEmpty()) {
                throw InvalidUserPropertyException(InvalidUserPropertyException.TYPE_INVALID_FIRST_NAME)
            }
            editTextLastNameProfile -> if (lastName.isEmpty()) {
                throw InvalidUserPropertyException(InvalidUserPropertyException.TYPE_INVALID_LAST_NAME)
            }
            editTextBirthday -> {
                if (birthday.isEmpty()) {
                    throw InvalidUserPropertyException(InvalidUserPropertyException.TYPE_INVALID_BIRTHDAY)
                } else {
                    try {
                        // birthdayFormatter expects MM/dd/yyyy, for example "07/04/2001". Because
                        // the underage throw sits inside this try, the catch below turns it into
                        // TYPE_INVALID_BIRTHDAY; both types lead to handleUnderage in the callers.
                        val birthdayDate: Date = birthdayFormatter.parse(birthday)

                        if (birthdayDate.isUnderage()) {
                            throw InvalidUserPropertyException(InvalidUserPropertyException.TYPE_UNDERAGE)
                        }
                    } catch (e: Exception) {
                        throw InvalidUserPropertyException(InvalidUserPropertyException.TYPE_INVALID_BIRTHDAY)
                    }
                }
            }
            // Any non-null result from validateSyntax is treated as a syntax failure, as is an
            // empty string.
            editTextEmail -> if (email.isEmpty() || EmailValidator.validateSyntax(email) != null) {
                throw InvalidUserPropertyException(InvalidUserPropertyException.TYPE_INVALID_EMAIL)
            }
            editTextMobile -> if (!mobile.isValidPhoneNumber()) {
                throw InvalidUserPropertyException(InvalidUserPropertyException.TYPE_INVALID_MOBILE)
            }
            // Only length is checked: "abc12" (5 characters) fails and "abc123" (6) passes.
            editTextPassword -> if (password.length < 6) {
                throw InvalidUserPropertyException(InvalidUserPropertyException.TYPE_INVALID_PASSWORD)
            }
        }
    }

    /**
     * Throws a NullPointerException if a view with the ID of an EditText isn't found on the current layout.
     * @return true if all EditText fields have 1 or more characters + the birthday field has 10 characters, false otherwise.
     */
    private fun allFieldsAreFilledIn(): Boolean {
        return firstFieldThatNeedsInput() == null && editTextBirthday.text.toString().length == 10
    }

    /**
     * @return the first empty field, checked in this order, or null if all of them have text:
     * 1. editTextFirstNameProfile
     * 2. editTextLastNameProfile
     * 3. editTextBirthday
     * 4. editTextMobile
     * 5. editTextEmail
     * 6. editTextPassword
     */
    private fun firstFieldThatNeedsInput(): TextInputEditText? {
        return allEditTexts
                .firstOrNull { it.text.isNullOrEmpty() }
    }

    /**
     * Posting to the ScrollView defers the scroll until after pending layout. For a text field,
     * the scroll targets its TextInputLayout, so the layout's label and error area come into view
     * along with the text.
     */
    private fun scrollToView(v: View) {
        scrollView.post {
            var view: View = v

            if (view is TextInputEditText) {
                val textInputLayout = textInputLayoutForEditText(view)

                if (textInputLayout != null)
                    view = textInputLayout
            }

            val rect = Rect()
            view.getDrawingRect(rect)
            // Converts the view's drawing rect into ScrollView coordinates, so rect.top becomes
            // the scroll offset of the view's top edge.
            scrollView.offsetDescendantRectToMyCoords(view, rect)
            scrollView.smoothScrollTo(0, rect.top)
        }
    }

    /**
     * Returns null if an EditText other than those listed below is provided.
     * @return a TextInputLayout corresponding to the provided TextInputEditText's parent:
     * - editTextFirstNameProfile -> textInputLayoutFirstName
     * - editTextLastNameProfile -> textInputLayoutLastName
     * - editTextBirthday -> textInputLayoutBirthday
     * - editTextMobile -> textInputLayoutMobile
     * - editTextEmail -> textInputLayoutEmail
     * - editTextPassword -> textInputLayoutPassword
     */
    private fun textInputLayoutForEditText(editText: TextInputEditText): TextInputLayout? {
        return when (editText) {
            editTextFirstNameProfile -> textInputLayoutFirstName
            editTextLastNameProfile -> textInputLayoutLastName
            editTextBirthday -> textInputLayoutBirthday
            editTextMobile -> textInputLayoutMobile
            editTextEmail -> textInputLayoutEmail
            editTextPassword -> textInputLayoutPassword
            else -> null
        }
    }

    /**
     * Throws NullPointerException if a view with ID R.id.buttonContinue isn't found.
     * @param animated if true, will animate the showing or hiding of the continue button
     */
    private fun setContinueButtonHidden(hidden: Boolean, animated: Boolean = true) {
        // Animated calls return early when the button already has the requested state. For
        // example, a hide request with the button INVISIBLE does nothing. Non-animated calls
        // always apply the state.
        if (animated && (hidden && buttonContinue.visibility == View.INVISIBLE || (!hidden && buttonContinue.visibility != View.INVISIBLE)))
            return

        if (!animated) {
            buttonContinue.visibility = if (hidden) View.INVISIBLE else View.VISIBLE
        } else {
            // The circle is centred on the button, and its radius is the distance to a corner. A
            // 200x60 button gives cx 100, cy 30 and a radius of about 104.4.
            val cx = buttonContinue.width / 2
            val cy = buttonContinue.height / 2
            val initialRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()
            val anim: Animator

            if (hidden) {
                // Hiding shrinks the circle to 0 and sets visibility only when the animation ends.
                anim = ViewAnimationUtils.createCircularReveal(buttonContinue, cx, cy, initialRadius, 0f)
                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // The button is hidden only after the shrink animation has played, unless
                        // all fields were filled in again meanwhile.
                        buttonContinue!!.visibility = if (allFieldsAreFilledIn()) View.VISIBLE else View.INVISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                anim.start()
            } else {
                anim = ViewAnimationUtils.createCircularReveal(buttonContinue, cx, cy, 0f, initialRadius)
                // Visibility is set before the reveal starts so the growing circle is drawn.
                buttonContinue!!.visibility = View.VISIBLE
                anim.start()
            }
        }
    }

    /**
     * With no current user, every user value is null and only the gift invite can fill fields. An
     * avatar bitmap on the user takes precedence over its URL, which Picasso loads into the view
     * asynchronously.
     */
    private fun prepopulateFields() {
        var user = ParseUser.getCurrentUser()

        val firstName = user?.getFirstName()
        val lastName = user?.getLastName()
        val birthday = user?.getBirthday()
        val mobile = user?.getMobileNumber()
        val avatarBitmap: Bitmap? = user?.getAvatarBitmap()
        val avatarUrl: String? = user?.getAvatarURL()

        val email = user?.email

        if (!firstName.isNullOrEmpty()) {
            editTextFirstNameProfile.setText(firstName)
        }

        if (!lastName.isNullOrEmpty()) {
            editTextLastNameProfile.setText(lastName)
        }

        if (!birthday.isNullOrEmpty()) {
            try {
                // The parse acts only as a format check: the birthday is shown only when
                // birthdayFormatter accepts it. Otherwise the stack trace is printed and the field
                // stays empty.
                val date: Date = birthdayFormatter.parse(birthday)
                val calendar = Calendar.getInstance()
                calendar.time = date

                editTextBirthday.setText(birthday)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (!mobile.isNullOrEmpty()) {
            editTextMobile.setText(mobile)
        }

        if (!email.isNullOrEmpty()) {
            editTextEmail.setText(email)
        }

        if (avatarBitmap != null) {
            imageViewAvatar.setImageBitmap(avatarBitmap)
        } else if (!avatarUrl.isNullOrEmpty()) {
            Picasso.with(this)
                    .load(avatarUrl)
                    .into(imageViewAvatar)
        }

        // Invite values fill the first name, last name and mobile only where the user had no
        // value. Any exception while reading the invite is swallowed, leaving the fields as they
        // were.
        if (GiftInvite.activeInviteProperties != null) {
            try {
                val recipientFirstName = GiftInvite.activeInviteProperties?.getStringOrNull("recipient_first_name")
                val recipientLastName = GiftInvite.activeInviteProperties?.getStringOrNull("recipient_last_name")
                val recipientPhoneNumber = GiftInvite.activeInviteProperties?.getStringOrNull("recipient_phone_number")

                if (firstName.isNullOrEmpty() && !recipientFirstName.isNullOrEmpty()) {
                    editTextFirstNameProfile.setText(recipientFirstName)
                }

                if (lastName.isNullOrEmpty() && !recipientLastName.isNullOrEmpty()) {
                    editTextLastNameProfile.setText(recipientLastName)
                }

                if (mobile.isNullOrEmpty() && !recipientPhoneNumber.isNullOrEmpty()) {
                    editTextMobile.setText(recipientPhoneNumber)
                }

            } catch (e: Exception) {
            }

        }
    }

    /**
     * Does nothing without a current user. The password is not written here; it is set only on the
     * sign-up path of continueClick.
     */
    private fun writeToCurrentUser() {
        val user = ParseUser.getCurrentUser() ?: return

        val firstName = editTextFirstNameProfile.text.toString()
        val lastName = editTextLastNameProfile.text.toString()
        val birthday = editTextBirthday.text.toString()
        val mobile = editTextMobile.text.toString()
        val email = editTextEmail.text.toString()
        val statedSource = spinnerStatedSource.selectedItem.toString()

        // The birthday is stored as the typed MM/dd/yyyy string, not as a date.
        user.put("firstname", firstName)
        user.put("lastname", lastName)
        user.put("birthday", birthday)
        user.put("mobile", mobile)
        user.email = email

        // stated_source is written only when a non-blank entry is selected and the spinner is
        // visible.
        if (!statedSource.isEmpty() && spinnerStatedSource.visibility == View.VISIBLE) {
            user.put("stated_source", statedSource)
        }

        if (avatarBitmapSet) {
            try {
                // The cast requires the image view to hold a BitmapDrawable. If it does not, or
                // compression fails, the exception is swallowed and no photo is attached.
                val avatarBitmap: Bitmap = (imageViewAvatar.drawable as BitmapDrawable).bitmap
                val stream: ByteArrayOutputStream = ByteArrayOutputStream()

                // Encoded as JPEG at quality 100 and uploaded as a ParseFile named photo.jpg under
                // the "photo" key.
                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)

                val byteArray = stream.toByteArray()

                user.put("photo", ParseFile("photo.jpg", byteArray))
            } catch (e: Exception) {
            }

        }
    }

    @Throws(NullPointerException::class)
    private fun handleInvalidName(editText: TextInputEditText?) {
        if (editText != null) {
            textInputLayoutForEditText(editText)?.error = getString(R.string.registration_name_required_dialog_title)
        } else {
            androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.registration_name_required_dialog_title))
                    .setMessage(getString(R.string.registration_name_required_dialog_message))
                    .setPositiveButton(R.string.ok) { dialog: DialogInterface, which: Int ->
                        editText?.requestFocus()
                    }.create().show()
        }
    }

    @Throws(NullPointerException::class)
    private fun handleUnderage() {
        val editText = editTextBirthday
        val textInputLayout = textInputLayoutForEditText(editText)

        textInputLayout?.error = getString(R.string.registration_underage_dialog_message)
    }

    @Throws(NullPointerException::class)
    private fun handleInvalidMobile() {
        val editText = editTextMobile
        val textInputLayout = textInputLayoutForEditText(editText)

        textInputLayout?.error = getString(R.string.registration_invalid_mobile_dialog_message)
    }

    @Throws(NullPointerException::class)
    private fun handleInvalidEmail() {
        val editText = editTextEmail
        val textInputLayout = textInputLayoutForEditText(editText)

        textInputLayout?.error = getString(R.string.registration_invalid_email_dialog_message)
    }

    @Throws(NullPointerException::class)
    private fun handleInvalidPassword() {
        val editText = editTextPassword
        val textInputLayout = textInputLayoutForEditText(editText)

        textInputLayout?.error = getString(R.string.registration_invalid_password_dialog_message)
    }

    @Throws(NullPointerException::class)
    private fun handleEmailInUse() {
        val editText = editTextEmail
        val textInputLayout = textInputLayoutForEditText(editText)

        textInputLayout?.error = getString(R.string.registration_email_in_use_dialog_message)
    }

    @Throws(NullPointerException::class)
    private fun handleMobileInUse() {
        val editText = editTextMobile
        val textInputLayout = textInputLayoutForEditText(editText)

        textInputLayout?.error = getString(R.string.registration_mobile_in_use_dialog_message)
    }

    /**
     * Reports the failed registration to analytics first, labelled "Facebook" when the current
     * user has a Facebook ID and "Email" otherwise. The detail is the exception message, or its
     * code when there is no message. Analytics failures are ignored.
     */
    private fun handleParseUserSaveFailure(e: ParseException? = null) {
        try {
            val facebookId: String? = ParseUser.getCurrentUser()?.getFacebookID()
            AnalyticsTracker.getInstance().trackRegistration(this, false, if (facebookId != null) "Facebook" else "Email",
                    e?.message ?: "${e?.code}")
        } catch (e: Exception) {
        }

        if (e != null && e.message != null) {
            var reason: Map<String, String>? = null

            try {
                // The message is tried as JSON with a "reason" object. For example,
                // {"reason":{"email":"taken"}} sets "taken" on the email layout and clears the
                // mobile error, because a missing key gives null.
                val map = Gson().fromJson(e.message!!, HashMap::class.java)
                reason = map["reason"] as Map<String, String>
            } catch (e: Exception) {
            }

            if (reason != null) {
                var textInputLayout = textInputLayoutForEditText(editTextEmail)
                textInputLayout?.error = reason["email"]

                textInputLayout = textInputLayoutForEditText(editTextMobile)
                textInputLayout?.error = reason["mobile"]

                // Returning here skips the generic dialog once field errors were applied.
                return
            }
        }

        // If program execution gets to this point, the field-specific error messages were not successfully set in the UI
        androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(e?.message ?: getString(R.string.registration_parse_user_save_error_dialog_message))
                .setPositiveButton(R.string.ok) { dialog: DialogInterface, which: Int -> }
                .create().show()
    }

    /**
     * Carries one of the type codes below, which the callers switch on to pick an error handler.
     */
    class InvalidUserPropertyException(val type: Int) : Exception() {

        companion object {
            const val TYPE_INVALID_FIRST_NAME = 0
            const val TYPE_INVALID_LAST_NAME = 1
            const val TYPE_INVALID_BIRTHDAY = 2
            const val TYPE_UNDERAGE = 3
            const val TYPE_INVALID_MOBILE = 4
            const val TYPE_INVALID_EMAIL = 5
            const val TYPE_INVALID_PASSWORD = 6
            const val TYPE_EMAIL_IN_USE = 7
            const val TYPE_MOBILE_IN_USE = 8
        }
    }

    /**
     * A new list is built on every access. Its order sets the validation order, the first field
     * focused in onResume and the fields that get listeners.
     */
    private val allEditTexts: List<TextInputEditText>
        get() = arrayListOf(
                editTextFirstNameProfile,
                editTextLastNameProfile,
                editTextBirthday,
                editTextMobile,
                editTextEmail,
                editTextPassword
        )

    companion object {
        val tag = "RegistrationProfileActivity"

        fun newIntent(context: Context): Intent {
            return Intent(context, RegistrationProfileActivity::class.java)
        }

        // Shared by validation and prepopulation. Locale.US keeps digit parsing independent of the
        // device locale.
        val birthdayFormatter = SimpleDateFormat("MM/dd/yyyy", Locale.US)

        // Held in the companion, so it is shared by every instance of this activity and replaced
        // by each onCreate.
        var phoneNumberFormatter: AsYouTypeFormatter? = null

        val REQUEST_CODE_IMAGE_PICKER = 3023

        // Upper bound used to decide whether getCorrectlyOrientedImage downsamples while decoding.
        internal var MAX_IMAGE_DIMENSION = 512

        // Reads the MediaStore ORIENTATION column for a picked image. It returns -1 when the query
        // gives no cursor or not exactly one row, and getCorrectlyOrientedImage treats that like
        // 0.
        internal fun getOrientation(context: Context, photoUri: Uri): Int {
            val cursor = context.contentResolver.query(photoUri,
                    arrayOf(MediaStore.Images.ImageColumns.ORIENTATION), null, null, null)

            if (cursor == null || cursor.count != 1) {
                cursor?.close()
                return -1
            }

            return cursor.use {
                it.moveToFirst()
                it.getInt(0)
            }
        }

        @Throws(IOException::class)
        fun getCorrectlyOrientedImage(context: Context, photoUri: Uri, orientation: Int?): Bitmap {
            val `is` = context.contentResolver.openInputStream(photoUri)
            val dbo = BitmapFactory.Options()
            dbo.inJustDecodeBounds = true
            BitmapFactory.decodeStream(`is`, null, dbo)
            `is`!!.close()

            var rotatedWidth: Int
            var rotatedHeight: Int
            val orientation = if (orientation == null) RegistrationProfileActivity.getOrientation(context, photoUri) else orientation

            if (orientation == 90 || orientation == 270) {
                rotatedWidth = dbo.outHeight
                rotatedHeight = dbo.outWidth
            } else {
                rotatedWidth = dbo.outWidth
                rotatedHeight = dbo.outHeight
            }

            var srcBitmap: Bitmap
            var `is2` = context.contentResolver.openInputStream(photoUri)

            srcBitmap = try {
                if (rotatedWidth > RegistrationProfileActivity.MAX_IMAGE_DIMENSION || rotatedHeight > RegistrationProfileActivity.MAX_IMAGE_DIMENSION) {
                    val widthRatio = (rotatedWidth.toFloat() / RegistrationProfileActivity.MAX_IMAGE_DIMENSION.toFloat())
                    val heightRatio = rotatedHeight.toFloat() / RegistrationProfileActivity.MAX_IMAGE_DIMENSION.toFloat()
                    val maxRatio = Math.max(widthRatio, heightRatio)

                    // Decode a downsampled bitmap
                    val options = BitmapFactory.Options()
                    // toInt truncates, so a ratio of 1.9 gives 1 and that image is decoded at full
                    // size.
                    options.inSampleSize = maxRatio.toInt()
                    BitmapFactory.decodeStream(`is2`, null, options)!!
                } else {
                    BitmapFactory.decodeStream(`is2`)
                }
            } finally {
                `is2`!!.close()
            }

            // Only positive degrees rotate. The -1 from getOrientation and the 0 from the EXIF
            // mapping both keep the decoded bitmap.
            if (orientation > 0) {
                val matrix = Matrix()
                matrix.postRotate(orientation.toFloat())

                // createBitmap applies the rotation matrix to the whole bitmap, and filtering is
                // on to smooth the resampled pixels.
                srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.width,
                        srcBitmap.height, matrix, true)
            }

            return srcBitmap
        }
    }
}
