/*
 * The first PIN reset step, shown in the alert dialog layout. Cancel reports resetCanceled to the
 * resolved listener. OK replaces this step with the math question step in the same container and
 * carries the target fragment forward.
 */
package se.pridatro.market.v2.gui.fragments.pincode

import android.view.View
import android.widget.Button
import android.widget.TextView

import se.pridatro.market.core.R

class ResetPinCodeFragment : ResetPinCodeBaseFragment() {

    lateinit var titleView: TextView
    lateinit var descriptionView: TextView
    lateinit var okButton: Button
    lateinit var cancelButton: Button

    override fun onCreate(view: View?) {
        titleView = view!!.findViewById(R.id.title)
        descriptionView = view.findViewById(R.id.description)
        okButton = view.findViewById(R.id.positiveButton)
        cancelButton = view.findViewById(R.id.negativeButton)

        titleView.setText(R.string.Reset_PIN_Code)
        descriptionView.setText(getString(R.string.reset_pin_code_using_math))

        cancelButton.setOnClickListener {
            getListener().resetCanceled()
        }

        okButton.setOnClickListener {
            // A new question fragment is created on every press and takes this fragment's place
            // through showFragment.
            showFragment(ResetPinCodeMathQuestionFragment())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.alert_dialog_design
    }
}
