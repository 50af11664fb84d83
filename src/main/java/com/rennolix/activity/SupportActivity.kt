/*
 * Support screen that shows the app version and offers FAQ, customer support, privacy policy and
 * terms actions. Each action records a tap through trackActionTapped before it runs. The click
 * methods have the View-parameter signature used by layout onClick handlers. Web links go through
 * openURL, which shows an alert when nothing can open them.
 */
package com.rennolix.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.model.Order
import com.rennolix.model.SessionInfo
import com.rennolix.util.RennolixUtil
import com.rennolix.util.getFirstName

class SupportActivity : BaseActivity() {

    companion object {

        const val tag: String = "SupportActivity"

        fun newIntent(context: Context): Intent {
            val intent = Intent(context, SupportActivity::class.java)
            return intent
        }

    }

    override var screenName: String = "Support"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)

        // The toolbar is optional; the action bar is set only when the layout contains one.
        val toolbar = findViewById(R.id.toolbar) as Toolbar?
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }

        showUpAffordanceIfAvailable()

        val versionTextView = findViewById(R.id.textViewVersion) as TextView
        // Produces "v <versionName> (<versionCode>)", e.g. "v 2.3 (45)".
        versionTextView.setText("v " + RennolixUtil.getVersionName() + " (" + RennolixUtil.getVersionCodeString() + ")")
    }

    fun faqClick(v: View) {
        trackActionTapped("FAQ")
        openURL("https://help.delivery-app.example/s/")
    }

    fun customerSupportClick(v: View) {
        trackActionTapped("Customer Support")

        var order = Order.getActiveOrder(realm);
        // With an active order, support goes by SMS to the selected city's number, and the body is
        // filled with the user's first name and the order's delivery address. A null or empty
        // number does nothing. With no active order, the user gets an email chooser instead.
        if (order != null) {
            val phoneNumber = SessionInfo.getInstance().selectedCity?.phoneNumberCustomerSupport
            if(phoneNumber != null && phoneNumber.length > 0) {
                var message = getString(R.string.order_tracking_sms_body_format)
                message = String.format(message, ParseUser.getCurrentUser().getFirstName(), order.deliveryAddress)
                RennolixUtil.sendSMS(this, phoneNumber, message)
            }
        } else {
            val i = Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto","support@delivery-app.example", null))
            startActivity(Intent.createChooser(i, "Send email..."))
        }
    }

    fun privacyPolicyClick(v: View) {
        trackActionTapped("Privacy Policy")
        openURL("https://delivery-app.example/privacy-policy")
    }

    fun termsOfServiceClick(v: View) {
        trackActionTapped("TOS")
        openURL("https://delivery-app.example/terms-of-service")
    }

    private fun openURL(url: String) {
        var webpage = Uri.parse(url)
        if(webpage != null) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = webpage
            // Checking resolveActivity first avoids starting an intent that no installed app can
            // handle; the alert is shown instead.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            } else {
                AlertDialog.Builder(this)
                        .setMessage("You must have a web browser installed to contact support this way.")
                        .setPositiveButton("OK", { dialog, which ->  } )
                        .show();
            }

        }
    }

}
