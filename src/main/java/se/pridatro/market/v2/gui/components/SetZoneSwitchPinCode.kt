/*
 * A custom Component that shows a description and a Switch and republishes the switch's checked
 * state through a PublishSubject. onCreate inflates the layout, fills the description and only
 * then attaches the check listener, so setPinCodeActive can be used only after onCreate.
 * setPinCodeActive can change the switch silently by detaching the listener for the duration of
 * the change. Observers from getPinCodeCheckChangedObservable see only changes made after they
 * subscribe.
 */
package se.pridatro.market.v2.gui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import se.pridatro.market.core.R
import se.pridatro.market.v2.gui.Component

open class SetZoneSwitchPinCode : Component {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    protected lateinit var descriptionText: TextView
    protected lateinit var button: Switch


    /**
     * A PublishSubject does not replay, so a toggle that happens before anyone subscribes is lost.
     */
    internal val pinCodeCheckedObservable = PublishSubject.create<Boolean>()
    private val checkChangedListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        pinCodeCheckedObservable.onNext(isChecked)
    }


    override fun onCreate(attrs: AttributeSet) {
        setLayout(R.layout.component_setzonewitchpincode)
        descriptionText = findViewById(R.id.pin_code_description)
        populateDescriptionText()
        button = findViewById(R.id.change_pin_code_button)
        button.setOnCheckedChangeListener(checkChangedListener)
    }


    /**
     * With preventListenerUpdate true the listener is removed around the change, so setting the
     * state in code emits nothing; with false the change is published exactly as a user toggle
     * would be.
     */
    @JvmOverloads
    fun setPinCodeActive(active: Boolean, preventListenerUpdate: Boolean = false) {
       if (preventListenerUpdate) {
          button.setOnCheckedChangeListener(null)
           button.isChecked = active
           button.setOnCheckedChangeListener(checkChangedListener)
       }
       else button.isChecked = active
    }

    fun getPinCodeCheckChangedObservable():  io.reactivex.Observable<Boolean> {
        // Routing through a Flowable and back returns a plain Observable, so callers cannot push
        // values into the subject.
        return pinCodeCheckedObservable.toFlowable(BackpressureStrategy.BUFFER).toObservable()

    }

    /**
     * Open so subclasses can supply other text; it runs in onCreate before button is bound, so an
     * override must not touch button.
     */
    open fun populateDescriptionText() {
        descriptionText.text = getContext().getString(R.string.set_a_pin_code_to_prevent_your_children, context.getString(R.string.App_Name))

    }


}
