/*
 * Lists zones, using an image row for zones that report a logo and a text-only row for the rest,
 * and pushes the tapped zone into a PublishSubject. Each holder sets its click listener on bind,
 * so a recycled row reports the zone currently bound to it. Subscribers get only taps made after
 * they subscribe, since a PublishSubject keeps no history.
 */
package se.pridatro.market.v2.gui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import se.pridatro.market.core.R
import se.pridatro.market.v2.services.zones.Zone

class ZoneSelectAdapter(val zones: List<Zone>) : RecyclerView.Adapter<ZoneSelectAdapter.ZoneViewHolder>() {
    internal val zoneObservable: PublishSubject<Zone> = PublishSubject.create()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than ITEM_IMAGE falls through to the text layout.
        if (ITEM_IMAGE == viewType) {
            val view = inflater.inflate(R.layout.item_zone_image, parent, false)
            return ZoneImageViewHolder(view)
        }
        val view = inflater.inflate(R.layout.item_zone, parent, false)
        return ZoneTextViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // The row type is decided per position from hasLogo, so zones with and without logos can
        // be mixed in one list.
        return if (zones[position].hasLogo()) ITEM_IMAGE else ITEM_TEXT
    }

    override fun getItemCount(): Int {
        return zones.size
    }

    override fun onBindViewHolder(holder: ZoneViewHolder, position: Int) {
        holder.bind(zones[position])
    }

    fun getZoneSelectedObservable(): Observable<Zone> {
        // There is no observeOn, so taps reach subscribers on the thread that runs the click
        // listener.
        return zoneObservable.toFlowable(BackpressureStrategy.BUFFER).toObservable()
    }

    abstract inner class ZoneViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(zone: Zone)
    }

    inner class ZoneTextViewHolder(view: View) : ZoneViewHolder(view) {
        private val zoneNameText: TextView = view.findViewById(R.id.zone_name)

        override fun bind(zone: Zone) {
            zoneNameText.text = zone.prettyName
            itemView.setOnClickListener { zoneObservable.onNext(zone) }
        }
    }

    inner class ZoneImageViewHolder(view: View) : ZoneViewHolder(view) {
        private val zoneImage: ImageView = view.findViewById(R.id.zone_image)
        private val zoneName: TextView = view.findViewById(R.id.zone_name)

        override fun bind(zone: Zone) {
            // The logo value is used as a drawable resource id.
            zoneImage.setImageResource(zone.logo)
            itemView.setOnClickListener { zoneObservable.onNext(zone) }
            zoneName.text = zone.prettyName
        }
    }

    companion object {

        /**
         * These values only need to differ from each other.
         */
        val ITEM_IMAGE = 1
        val ITEM_TEXT = 2
    }

}
