/*
 * The last PIN reset step, shown in the alert dialog layout with only the OK button visible.
 * Pressing OK reports resetSuccessful to the listener that getListener resolves.
 */
package se.pridatro.market.v2.gui.fragments.pincode

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import se.pridatro.market.core.R

class ResetPinCodeFinishedFragment : ResetPinCodeBaseFragment() {

    lateinit var container: ViewGroup
    lateinit var titleView: TextView
    lateinit var descriptionView: TextView
    lateinit var okButton: Button
    lateinit var cancelButton: Button

    override fun getLayoutId(): Int {
        return R.layout.alert_dialog_design
    }

    override fun onCreate(view: View?) {
        titleView = view!!.findViewById(R.id.title)
        descriptionView = view.findViewById(R.id.description)
        okButton = view.findViewById(R.id.positiveButton)
        cancelButton = view.findViewById(R.id.negativeButton)

        // Hiding the negative button leaves only one action, so the only exit here is the success
        // callback.
        cancelButton.visibility = View.GONE
        titleView.setText(R.string.pin_code_is_reset)
        descriptionView.setText(getString(R.string.pin_code_is_reset_activate_by))

        // getListener is resolved on each click, so a missing listener shows up as an exception
        // only when OK is pressed.
        okButton.setOnClickListener {
            getListener().resetSuccessful()
        }
    }
}
