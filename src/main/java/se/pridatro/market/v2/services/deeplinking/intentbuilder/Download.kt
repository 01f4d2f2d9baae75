/*
 * Turns a download deep link into either a background download or an app-detail Intent. The query
 * id picks the app by numeric id or by package name. When silent install is supported and the link
 * asks for it, the download starts directly and no Intent is emitted. Otherwise the wrapper writes
 * the detail Intent and the extra deep-linking rules are applied to it.
 */
package se.pridatro.market.v2.services.deeplinking.intentbuilder

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import se.pridatro.market.v2.gui.modules.AppDetailActivityModule
import se.pridatro.market.v2.model.data.tiles.AppTileIdData
import se.pridatro.market.v2.services.deeplinking.IntentBuilder
import se.pridatro.market.v2.services.download.DownloadObservable
import se.pridatro.market.v2.util.IntentUtil
import se.pridatro.market.v2.util.apk.SilentInstaller
import javax.inject.Inject
import javax.inject.Provider

class Download
@Inject constructor(
		val intentWrapperProvider: Provider<AppDetailActivityModule.AppDetailActivityManager.IntentWrapper>,
		val downloadObservable: DownloadObservable
) : IntentBuilder
{
	override fun buildIntent(context: Context, uri: Uri, queryId: String, screenName: String?): Observable<Intent>
	{
		val intentWrapper = intentWrapperProvider.get()
		
		// isDigitsOnly also accepts an empty string and numbers too large for Int, so toIntOrNull
		// sends those to the package-name branch; for example, "4711" becomes an id and
		// "99999999999" a package name.
		if (TextUtils.isDigitsOnly(queryId) && queryId.toIntOrNull() != null)
		{
			intentWrapper.app.set(AppTileIdData(queryId.toInt()))
			intentWrapper.installApp.set(true)
		}
		else
		{
			intentWrapper.appPackageName.set(queryId)
			intentWrapper.installApp.set(true)
		}
		
		if (intentWrapper.installApp.get()
				&& SilentInstaller.isSilentInstallSupported(context)
				&& "true" == uri.getQueryParameter("silentInstall")?.toLowerCase())
		{
			downloadObservable.beginDownload(queryId)
					.subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.subscribe()
			
			return Observable.empty()
		}
		else
		{
			if (uri.toString().contains("appstore://app/rate"))
				intentWrapper.shallOpenRatingDialog.set(true)
			
			val appDetailIntent = intentWrapper.write(context)
			val intent = IntentUtil().applyExtraDeepLinkingRules(context, uri, appDetailIntent)
			
			return Observable.just(intent)
		}
	}
}
