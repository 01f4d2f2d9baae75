/*
 * Builds the zone list once, from parallel resource arrays indexed by position, and keeps the zone
 * choice, parental PIN settings and per-zone intro flags in settings or a private preferences
 * file. Lookups by id fall back to the current zone, which falls back to the first zone, so a Zone
 * is always returned. Switching happens in two steps. setCurrentZone stores the new id and
 * remembers the old one. Then switchZoneIfNeeded or switchZone clears that marker and relaunches
 * the launch activity as a fresh task.
 */
package se.pridatro.market.v2.services.zones

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.text.TextUtils

import javax.inject.Inject
import javax.inject.Singleton

import se.pridatro.market.core.R
import se.pridatro.market.v2.Logger
import se.pridatro.market.v2.gui.modules.LaunchActivityModule
import se.pridatro.market.v2.gui.util.extensions.getIntResArray
import se.pridatro.market.v2.model.sources.SettingSource

@Singleton
class ZoneService @Inject constructor(private val settings: SettingSource, private val context: Context) {

  /**
   * Stored in settings by enum name, so renaming a constant makes saved values read back as LATER.
   */
  enum class UsePinCode {
    ALWAYS,
    LATER,
    NEVER
  }

  // created at startup time of service
  val zones: List<Zone> = loadZones()
  /**
   * Keyed by id in zone order. If two zones share an id, the later one replaces the earlier in the
   * map. It is declared after zones so it is built from the loaded list.
   */
  val idZoneMap = createZonesMap(zones)

  fun getPinCode(): String {
    // The default is null. isPinCodeConfigured treats null and empty alike.
    return settings.getBlockingValue<String>(SettingSource.Setting.PARENTAL_PIN_CODE, null)
  }

  fun setPinCode(value: String) {
    settings.putBlockingValue<String>(SettingSource.Setting.PARENTAL_PIN_CODE, value)
  }

  fun getZoneSwitcherHasBeenShown(): Boolean {
    // Stored as text, so any value other than "true" in any case counts as not shown.
    return settings.getBlockingValue<String>(SettingSource.Setting.ZONE_SWITCHER_HAS_BEEN_SHOWN).equals("true", ignoreCase = true)
  }

  fun setZoneSwitcherHasBeenShown(value: Boolean) {
    settings.putBlockingValue<String>(SettingSource.Setting.ZONE_SWITCHER_HAS_BEEN_SHOWN, value.toString())
  }

  fun getUsePinCode(): UsePinCode {
    val use = settings.getBlockingValue<String>(SettingSource.Setting.USE_PARENTAL_PIN_CODE, null)
    return try {
      // valueOf throws for a null or unknown stored name, and both cases read as LATER.
      UsePinCode.valueOf(use)
    } catch (e: Exception) {
      return UsePinCode.LATER
    }

  }

  fun setUsePinCode(value: UsePinCode) {
    settings.putBlockingValue<String>(SettingSource.Setting.USE_PARENTAL_PIN_CODE, value.toString())
  }

  @JvmOverloads
  fun hasIntroBeenShownForZone(zone: Zone = getCurrentZone()): Boolean {
    val preferences = getSharedPreferences(context)
    // Each zone has its own flag, keyed by the prefix plus its id, and an absent flag means false.
    return preferences.getBoolean(PREF_PREPEND_HAS_INTRO_BEEN_SHOWN + zone.id, false)
  }

  fun setIntroShownForZone(zone: Zone, shown: Boolean) {
    getSharedPreferences(context)
      .edit()
      .putBoolean(PREF_PREPEND_HAS_INTRO_BEEN_SHOWN + zone.id, shown)
      .apply()
  }

  fun setIntroShownForCurrentZone(shown: Boolean) {
    setIntroShownForZone(getCurrentZone(), shown)
  }

  fun getZone(zoneId: String?): Zone {
    // A null or unknown id falls back to the current zone rather than failing.
    return idZoneMap[zoneId] ?: getCurrentZone()
  }

  fun getCurrentZone(): Zone {
    // zones[0] always exists, because loadZones adds the default zone when the list would be
    // empty.
    return idZoneMap[currentZoneId] ?: zones[0]
  }

  private fun createZonesMap(zones: List<Zone>): Map<String, Zone> {
    val map = LinkedHashMap<String, Zone>()
    for (zone in zones) {
      map[zone.id] = zone
    }
    return map.toMap()
  }

  private fun loadZones(): List<Zone> {
    val themes = zoneThemes
    val length = themes.size
    val zones = ArrayList<Zone>()
    // The themes array decides how many zones exist, and shorter arrays give defaults for the
    // extra indexes. For example, with three themes and two names, the third zone gets an empty
    // name. A missing full-screen theme or intro array passes 0, which Zone replaces with its
    // default.
    for (i in 0 until length) {
      zones.add(Zone(
        if (i < zoneNames.size) zoneNames[i] else "",
        if (i < zonePrettyNames.size) zonePrettyNames[i] else "",
        if (i < zoneIcons.size) zoneIcons[i] else R.drawable.icon_game_zone,
        if (i < zoneLogos.size) zoneLogos[i] else R.drawable.logo,
        if (i < zoneThemes.size) zoneThemes[i] else R.style.Pridatro_V2,
        if (i < fullScreenTheme.size) fullScreenTheme[i] else 0,
        isParentalFeature = if (i < zoneLockStatus.size) zoneLockStatus[i] else false,
        introSlideResource = if (i < zoneIntroSlides.size) zoneIntroSlides[i] else 0,
        introSlideTitles = if (i < zoneIntroSlideTitles.size) zoneIntroSlideTitles[i] else 0,
        introSlideDescription = if (i < zoneIntroSlideDescriptions.size) zoneIntroSlideDescriptions[i] else 0,
        introSlideHint = if (i < zoneIntroHintColors.size) zoneIntroHintColors[i] else 0
      ))
    }

    // Empty themes yield the single default zone, so zones is never empty.
    if (zones.isEmpty()) {
      zones.add(Zone.DEFAULT_ZONE)
    }

    return zones
  }

  fun showZoneSelectorOnFirstStart(): Boolean = context.resources.getBoolean(R.bool.show_zone_selector_on_first_start)

  /**
   * Each of these getters rereads its resource array on every access, including inside the
   * loadZones loop.
   */
  private val zoneThemes: IntArray
    get() = context.resources.getIntResArray(R.array.zone_themes)

  private val fullScreenTheme: IntArray
    get() = context.resources.getIntResArray(R.array.zone_themes_fullscreen)

  private val zoneToolbarMenus: IntArray
    get() = context.resources.getIntResArray(R.array.navigation_toolbar_menu)

  private val zoneIds: Array<String>
    get() = zoneNames

  private val zoneNames: Array<String>
    get() = context.resources.getStringArray(R.array.zone_names)

  private val zonePrettyNames: Array<String>
    get() = context.resources.getStringArray(R.array.zone_pretty_names)

  /**
   * True when a PIN is in force and the current zone is not marked as a parental feature.
   */
  fun needToAskForPinCodeToAccessParentalFeature(): Boolean =
    isPinCodeConfigured() && !getCurrentZone().isParentalFeature

  /**
   * A PIN stored under the LATER or NEVER mode does not count.
   */
  fun isPinCodeConfigured(): Boolean =
    !TextUtils.isEmpty(getPinCode()) && getUsePinCode() == UsePinCode.ALWAYS

  private val zoneIntroSlides: IntArray
    get() = context.resources.getIntResArray( R.array.zone_intro_slides)

  private val zoneIcons: IntArray
    get() = context.resources.getIntResArray(R.array.zone_icons)

  private val zoneLogos: IntArray
    get() = context.resources.getIntResArray(R.array.zone_logos)

  private val zoneIntroSlideDescriptions: IntArray
    get() = context.resources.getIntResArray(R.array.zone_intro_slide_description)

  private val zoneIntroSlideTitles: IntArray
    get() = context.resources.getIntResArray(R.array.zone_intro_slide_title)

  private val zoneIntroHintColors: IntArray
    get() = context.resources.getIntResArray(R.array.zone_intro_slide_hint_color)

  private val zoneLockStatus: BooleanArray
    get() = context.resources.obtainTypedArray(R.array.zone_is_parental_feature).let { array ->
      val booleanArray = BooleanArray(array.length()) {
        // Missing or non-boolean entries default to true. The typed array is recycled only after
        // every value is copied out.
        array.getBoolean(it, true)
      }
      array.recycle()
      booleanArray
    }

  /**
   * With no stored choice, the default is the first name when hasMultipleZones holds, else the
   * default zone name. With one zone not named the default, that lookup misses and getCurrentZone
   * returns zones[0].
   */
  private val currentZoneId: String
    get() = getSharedPreferences(context).getString(
      CURRENT_ZONE_ID,
      if (hasMultipleZones()) zoneIds[0] else Zone.DEFAULT_ZONE_NAME
    )

  fun hasMultipleZones(): Boolean {
    val zoneIds = zoneIds
    val zoneThemes = zoneThemes
    // Three names with three themes gives true, while three names with two themes gives false.
    return zoneIds.size == zoneThemes.size && zoneIds.size > 1
  }

  fun switchZoneIfNeeded() {
    val preferences = getSharedPreferences(context)
    val switchingFrom = preferences.getString(SWITCHING_FROM_ZONE, null)
    // The marker is cleared before acting, so a pending switch is handled at most once.
    preferences.edit().remove(SWITCHING_FROM_ZONE).apply()
    if (switchingFrom != null && !switchingFrom.equals(currentZoneId)) {
      switchZone(getZone(currentZoneId))
      Logger.d.log("Autoswitching from $switchingFrom to $currentZoneId")
    }
  }

  fun setCurrentZone(zone: Zone) {
    // Stores the previous id as a marker before the new id, so a later switchZoneIfNeeded sees a
    // pending change.
    getSharedPreferences(context).edit().putString(SWITCHING_FROM_ZONE, currentZoneId).apply()
    getSharedPreferences(context).edit().putString(CURRENT_ZONE_ID, zone.id).apply()
  }

  fun getKidsZone() : Zone? {
    for (zone in zones) {
     if (zone.name.toLowerCase() == "kids") {
       return zone
     }
    }
    return null
  }

  fun getGamesZone() : Zone? {
    for (zone in zones) {
      if (zone.name.toLowerCase() == "games") {
        return zone
      }
    }
    return null
  }

  fun getSpecificKidZoneName(minAge:Int?): String? {
    for (zone in zones) {
      // Only ages 3, 7 and 12 map to a name, and only if a zone with that exact name exists. For
      // example, minAge 7 with a KIDS_7_12 zone returns KIDS_7_12, and minAge 5 returns null.
      if (minAge != null && minAge == 3 && zone.name.equals("KIDS_3_7")) {
        return "KIDS_3_7"
      } else if (minAge != null && minAge == 7 && zone.name.equals("KIDS_7_12")) {
        return "KIDS_7_12"
      } else if (minAge != null && minAge == 12 && zone.name.equals("KIDS_12_16")) {
        return "KIDS_12_16"
      }
    }
    return null
  }

  fun getSpecificKidZone(minAge: Int): Zone? {
    val name = getSpecificKidZoneName(minAge)
    for (zone in zones) {
      if (zone.name.equals(name)) {
        return zone
      }
    }
    // With no age-specific match, including a null name, the generic kids zone is returned, which
    // may be null.
    return getKidsZone()
  }

  fun switchZone(zone: Zone) {
    setCurrentZone(zone)
    // setCurrentZone has just written a marker, and clearing it stops switchZoneIfNeeded from
    // relaunching again.
    getSharedPreferences(context).edit().remove(SWITCHING_FROM_ZONE).apply()
    // Before Jelly Bean, a single intent is started directly with flags that clear the existing
    // task.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      val builder = TaskStackBuilder.create(context)
      createSwitchZoneIntents(zone).forEach(builder::addNextIntent)
      builder.startActivities()
    } else {
      LaunchActivityModule.IntentWrapper(this).apply {
        this.zone.set(zone.id)
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
      }.startActivity(context)
    }
  }

  /**
   * Builds one launch-activity intent that carries the zone id, with flags that replace the
   * current task.
   */
  private fun createSwitchZoneIntents(zone: Zone): List<Intent> {
    return ArrayList<Intent>().apply {
      LaunchActivityModule.IntentWrapper(this@ZoneService).apply {
        this.zone.set(zone.id)
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
      }.let {
        add(it.write(context))
      }
    }
  }

  protected fun getSharedPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(ZONES_SERVICE_PREFS, Context.MODE_PRIVATE)
  }

  fun shouldShowMenuZones() : Boolean {
    return context.resources.getBoolean(R.bool.should_show_menu_zones)
  }

  fun showZoneSwitcherOnStartup() : Boolean {
    return true
  }

  companion object {
    /**
     * These strings name stored preference keys, and changing one makes previously saved values
     * unreachable.
     */
    private var ZONES_SERVICE_PREFS = "ZONES_SERVICE_PREFS"
    private var PREF_PREPEND_HAS_INTRO_BEEN_SHOWN = "INTRO_SHOWN_"
    private var CURRENT_ZONE_ID = "CURRENT_ZONE_ID"
    private var SWITCHING_FROM_ZONE = "SWITCHING_FROM_ZONE"
    const val REQUEST_CODE_SWITCH_ZONE_PIN_CODE: Int = 41356
    @JvmField
    var REQUEST_CODE_SWITCH_ZONE: Int = 41357;
  }
}
