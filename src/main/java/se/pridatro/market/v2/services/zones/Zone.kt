/*
 * Describes one app zone: its names, drawables, themes, intro slide arrays and parental flag, with
 * resource defaults for any argument left out. Equality and hashing rest on the name alone.
 */
package se.pridatro.market.v2.services.zones

import se.pridatro.market.core.R

class Zone(
  val name: String,
  val prettyName: String,
  val icon: Int = R.drawable.icon_game_zone,
  val logo: Int = R.drawable.logo,
  val theme: Int = R.style.Pridatro_V2,
  themeFullScreen: Int = R.style.Theme_Pridatro_Fullscreen,
  val isParentalFeature: Boolean = false,
  introSlideResource: Int = R.array.intro_slide_images,
  introSlideHint: Int = R.array.intro_slide_hint_color,
  introSlideTitles: Int = R.array.intro_slide_title,
  introSlideDescription: Int = R.array.intro_slide_description,
  hasZoneSlides : Boolean = true
) {

  /**
   * A zero resource id falls back to the shared default array or theme here. ZoneService passes
   * zero when a resource array has no entry for this zone.
   */
  val introSlideDescription = if (introSlideDescription != 0) introSlideDescription else R.array.intro_slide_description
  val introSlideTitles = if (introSlideTitles != 0) introSlideTitles else R.array.intro_slide_title
  /**
   * Reads the raw introSlideTitles argument, not the fallback above. Passing 0 therefore gives
   * false, even though introSlideTitles then holds the default array.
   */
  val hasZoneSlides = introSlideTitles != 0
  val introSlideResource = if (introSlideResource != 0) introSlideResource else R.array.intro_slide_images
  val introSlideHint = if (introSlideHint != 0) introSlideHint else R.array.intro_slide_hint_color
  val themeFullScreen = if (themeFullScreen != 0) themeFullScreen else R.style.Theme_Pridatro_Fullscreen
  val menuToolBar = R.array.navigation_toolbar_menu

  val id: String
    get() = name

  /**
   * Two zones are equal when their ids, which are their names, match, whatever their other fields
   * hold.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) {
      return false
    }

    other as Zone
    return id == other.id
  }

  /**
   * True only when a logo other than the shared default drawable was given.
   */
  fun hasLogo() = logo != R.drawable.logo

  override fun hashCode(): Int = id.hashCode()

  companion object {
    var DEFAULT_ZONE_NAME = "dafult"
      private set
    val DEFAULT_ZONE = Zone(DEFAULT_ZONE_NAME, DEFAULT_ZONE_NAME)
  }
}
