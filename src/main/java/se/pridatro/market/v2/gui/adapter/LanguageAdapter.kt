/*
 * Shows language items as radio buttons and publishes the selected language code through a
 * BehaviorSubject. Checking a row calls setSelected, which marks only that item, emits its value
 * and rebinds every row. Because the view type comes from the selection, rows switch between the
 * selected and unselected layouts on that rebind. setItems replaces the list and emits the
 * selection found in it. hasSelectedObservable turns each emitted code into whether it is
 * non-empty, delivered on the main thread.
 */
package se.pridatro.market.v2.gui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

import se.pridatro.market.core.R

/**
 * Adapter for displaying a radio button list of available languages for an app.
 */
class LanguageAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<LanguageItem>()

    /**
     *
     * @return the value of the selected item, or an empty string if none is selected.
     */
    val selectedLanguageCode: String?
        get() {
            // Returns the first selected item's value, which may be null; with no selected item or
            // an empty list it returns the empty string.
            for (item in items) {
                if (item.isSelected) {
                    return item.value
                }
            }
            return ""
        }

    /**
     * Starts with "" so a new subscriber immediately sees no selection until one is made.
     */
    private val selectedItemObservable: BehaviorSubject<String> = BehaviorSubject.createDefault("")

    /**
     * Only unselected or singular selected view types are currently supported.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type comes from getItemViewType, so selected rows use their own layout.
        val resource = if (viewType == VIEW_TYPE_SELECTED) R.layout.item_radio_button_selected else R.layout.item_radio_button
        val view = LayoutInflater.from(context).inflate(resource, parent, false)
        return LanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? LanguageViewHolder)?.let {
            it.update(items[position])
        }
    }

    /**
     * Set all items to unselected state.
     */
    protected fun clearSelected() {
        for (item in items) {
            item.isSelected = false
        }
        // Emitting "" makes hasSelectedObservable report false.
        selectedItemObservable.onNext("")
    }

    /**
     * Set the selected item.
     *
     * @param selectItem
     * LanguageItem object to set as selected.
     */
    internal fun setSelected(selectItem: LanguageItem?) {
        if (selectItem == null) {
            clearSelected()
            return
        }
        // LanguageItem is not a data class, so == compares identity: only the exact instance
        // passed in becomes selected, and every other item is unselected.
        items
                .forEach { it.isSelected = it == selectItem }
        selectedItemObservable.onNext(selectItem.value!!)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position].isSelected) VIEW_TYPE_SELECTED else VIEW_TYPE_UNSELECTED
    }

    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val radioButton: RadioButton

        var item: LanguageItem? = null
        internal var changeListener: CompoundButton.OnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setSelected(item)
                // A full rebind is needed so the previously selected row loses its check and each
                // row gets the layout matching its new view type.
                notifyDataSetChanged()
            }
        }

        init {
            radioButton = itemView.findViewById(R.id.radioButton)
            radioButton.setOnCheckedChangeListener(changeListener)
        }

        fun update(item: LanguageItem) {
            this.item = item
            radioButton.text = item.label
                    ?.capitalize()

            // The listener is detached while the state is set from data, so binding does not call
            // setSelected and notifyDataSetChanged again.
            if (radioButton.isChecked != item.isSelected) {
                radioButton.setOnCheckedChangeListener(null)
                radioButton.isChecked = item.isSelected
                radioButton.setOnCheckedChangeListener(changeListener)
            }
        }
    }

    /**
     * Set items that can be selected.
     *
     * @param items
     * List of language items.
     */
    fun setItems(items: List<LanguageItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
        // Publishes the selection from the new list, for example "" when no item arrives selected.
        selectedItemObservable.onNext(selectedLanguageCode!!)
    }

    class LanguageItem @JvmOverloads constructor(var label: String?, var value: String?, var isSelected: Boolean = false)

    fun hasSelectedObservable(): Observable<Boolean> {
        /**
         * The subject replays its latest code, so a subscriber gets the current state at once,
         * then every change mapped to true for a non-empty code.
         */
        return selectedItemObservable.toFlowable(BackpressureStrategy.BUFFER).toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .map { languageCode -> !TextUtils.isEmpty(languageCode) }
    }

    companion object {
        /**
         * These values only need to differ from each other.
         */
        private val VIEW_TYPE_UNSELECTED = 1
        private val VIEW_TYPE_SELECTED = 2
    }
}
