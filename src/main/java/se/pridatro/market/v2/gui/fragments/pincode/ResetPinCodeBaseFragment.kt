/*
 * A base for the PIN reset steps that finds who receives the reset result and swaps each next step
 * into the same container. The container is captured in onCreateView, so showFragment works only
 * after the view exists.
 */
package se.pridatro.market.v2.gui.fragments.pincode

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import se.pridatro.market.v2.gui.activitys.BaseActivity
import se.pridatro.market.v2.gui.fragments.AbstractFragment

abstract class ResetPinCodeBaseFragment : AbstractFragment() {

    private lateinit var container: ViewGroup

    protected fun getListener(): ResetPinCodeListener {
        val parent = activity
        val target = targetFragment
        return when {
            // When both the activity manager and the target fragment implement the listener, the
            // activity manager wins.
            parent is BaseActivity && parent.getActivityManager() is ResetPinCodeListener -> parent.getActivityManager() as ResetPinCodeListener
            target is ResetPinCodeListener -> target
            else -> null
        } ?: throw Exception("Neither Activity or Target fragment implement's ResetPinCodeListener")
    }

    protected fun showFragment(fragment: Fragment) {
        if (targetFragment != null) {
            // The target passes down the chain with the new fragment's own request code, which is
            // 0 unless it was set.
            fragment.setTargetFragment(targetFragment, fragment.targetRequestCode)
        }
        // replace without a back stack entry means Back does not return to the previous step.
        fragmentManager!!.beginTransaction().replace(container.id, fragment).commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws if this fragment was added without a container view.
        this.container = container!!
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
