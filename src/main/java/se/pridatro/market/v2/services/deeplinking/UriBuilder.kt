/*
 * Builds deep-link URI strings. The builder starts with the deep-link scheme, then set maps a
 * target type to an authority plus an optional id, query or path, and toString renders the result;
 * each setter returns this so calls can be chained.
 */
package se.pridatro.market.v2.services.deeplinking

import android.net.Uri
import se.pridatro.market.v2.com.sweb.requests.list.enums.TargetType

class UriBuilder
{
	private val builder: Uri.Builder = Uri.Builder()	
	
	init
	{
		builder.scheme(UriParser.SCHEME)
	}
	
	fun set(targetType: TargetType?, targetId: Int?, targetName: String?, targetUri: String?): UriBuilder
	{
		// A null or unlisted target type leaves only the scheme set.
		when (targetType)
		{
			TargetType.SEARCH -> setAuthority(DeepLinkingAuthority.SEARCH).setQueryParam("query", if (targetName != null) targetName else "")
			// An APP target needs a non-null id; a null targetId throws here.
			TargetType.APP    -> setAuthority(DeepLinkingAuthority.APP).setIdParam(targetId!!.toString())
			TargetType.MYAPPS -> setAuthority(DeepLinkingAuthority.MY_APP)
			// The id falls back to the name, then to an empty string; for example, a null id with
			// the name "top" gives id=top.
			TargetType.TOPLIST -> setAuthority(DeepLinkingAuthority.TOP_LIST).setIdParam( targetId?.toString() ?: targetName ?: "")
			TargetType.TOPLISTLIST -> setAuthority(DeepLinkingAuthority.START_PAGE).setScreenName( "toplists" )
			TargetType.USERLIST -> setAuthority(DeepLinkingAuthority.MY_FRIEND)
            TargetType.STARTPAGE, TargetType.NONE -> setAuthority(DeepLinkingAuthority.START_PAGE)
            TargetType.CATEGORY -> setAuthority(DeepLinkingAuthority.CATEGORY).setIdParam(targetId?.toString() ?: "" )
			TargetType.URL -> setAuthority(DeepLinkingAuthority.URI).setIdParam(targetUri?: "")
			else -> {
				// Do nothing
			}
		}
		
		return this
	}
	
	override fun toString(): String
	{
		return builder.toString()
	}
	
	fun setAuthority(authority: DeepLinkingAuthority): UriBuilder
	{
		builder.authority(authority.authority())
		
		return this
	}
	
	fun setScreenName(name: String): UriBuilder
	{
		builder.path(name)
		
		return this
	}
	
	fun setIdParam(value: String): UriBuilder
	{
		return setQueryParam(ID, value)
	}
	
	fun setQueryParam(key: String, value: String?): UriBuilder
	{
		// This appends rather than replaces, so calling set twice adds a second id parameter while
		// the authority is overwritten.
		builder.appendQueryParameter(key, value)
		
		return this
	}
	
	companion object
	{
		var ID = "id"
			private set
	}
}
