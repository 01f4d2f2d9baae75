/*
 * A dialog that lists the device's SIM subscriptions from SmsUtil as radio buttons, with the first
 * one preselected. On OK it passes the chosen subscription id to the hosting BaseActivity's
 * activity manager when that manager implements SimCardSelectListener, and otherwise shows an
 * error toast. The dialog is dismissed after OK in every case.
 */
package se.pridatro.market.v2.gui.fragments

import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.telephony.SubscriptionInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import se.pridatro.market.core.R
import se.pridatro.market.v2.gui.activitys.BaseActivity
import se.pridatro.market.v2.util.SmsUtil

class SelectSimCardFragmentDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val simCards = SmsUtil().getSimCards()
        val view = inflater.inflate(R.layout.fragment_select_sim_card, container, false)
        val simCardsView = view.findViewById<RadioGroup>(R.id.simCards)

        var isChecked = false
        simCards.forEachIndexed { index, sim ->
            val radioButton = inflater.inflate(R.layout.item_sim_card_radio, simCardsView, false) as RadioButton
            // SubscriptionInfo needs API 22. Below that level, buttons get no label and no tag, so
            // OK later reports nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                radioButton.text = getString(R.string.sim_card_name, (index + 1).toString(), sim.displayName)
                radioButton.tag = sim
            }
            simCardsView.addView(radioButton)
            // Only the first SIM is checked. With an empty list nothing is checked and OK sends no
            // callback.
            if (!isChecked) {
                simCardsView.check(radioButton.id)
                isChecked = true
            }
        }

        view.findViewById<Button>(R.id.okButton).setOnClickListener {
            val manager = when (val activity = activity) {
                is BaseActivity -> activity.getActivityManager()
                else -> null
            }
            if (manager is SimCardSelectListener) {
                // With nothing checked the id is -1, findViewById returns null, and the nullable
                // cast keeps this from throwing.
                val checkedRadioButton = simCardsView.findViewById(simCardsView.checkedRadioButtonId) as RadioButton?
                val subscriptionInfo = checkedRadioButton?.tag
                // A tag that is missing or not a SubscriptionInfo yields no callback and no toast;
                // the dialog then just closes.
                when (subscriptionInfo) {
                    is SubscriptionInfo -> manager.simCardSelected(subscriptionInfo.subscriptionId)
                }
            } else {
                Toast.makeText(context, getString(R.string.error_selecting_sim), Toast.LENGTH_LONG).show()
            }
            dismiss()
        }

        return view
    }

    interface SimCardSelectListener {
        fun simCardSelected(subscriptionId: Int)
    }
}
