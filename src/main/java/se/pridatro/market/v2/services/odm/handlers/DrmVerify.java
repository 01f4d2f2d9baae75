/*
 * Answers DRM verification requests from apps. Any action other than CHECK starts the subscribe
 * flow. An INITIAL check zips the store config with the DRM check and can turn an allowed result
 * into USAGE_DISALLOWED with CHECK_AGAIN, after opening the player picker, when parental control
 * is on and the current user may not play. A BACKGROUND check records usage time through
 * ParentalControl, gated by a per-instance flag, before running the DRM check. SILENT or a missing
 * sub-type only runs the DRM check. WPK primary and secondary statuses are mapped into the enums
 * here for the response.
 */
package se.pridatro.market.v2.services.odm.handlers;

import android.app.PendingIntent;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import javax.inject.Inject;

import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.gui.modules.parentalcontrol.ParentalControlPickPlayerActivityModule;
import se.pridatro.market.v2.model.data.SubscriptionClubListData;
import se.pridatro.market.v2.model.data.drm.WPKResponseData;
import se.pridatro.market.v2.model.errorhandler.EmptyHandler;
import se.pridatro.market.v2.model.errorhandler.SilentRetry;
import se.pridatro.market.v2.model.sources.ParentalControlListMembersSource;
import se.pridatro.market.v2.model.sources.StoreConfigSource;
import se.pridatro.market.v2.services.drm.DRMObservable;
import se.pridatro.market.v2.services.odm.OdmContext;
import se.pridatro.market.v2.services.odm.OnOdmMessage;
import se.pridatro.market.v2.util.gson.AdvancedTypeAdapterFactory;
import se.pridatro.market.v2.util.gson.Optional;
import se.pridatro.market.v2.util.gson.Required;

public class DrmVerify implements OnOdmMessage {

    /**
     * Wrapper name under which the request JSON is expected; DrmVerifyReq uses the same constant.
     */
    public static final String REQ = "DrmVerifyReq";

    private DRMObservable drmObservable;

    private StoreConfigSource storeConfigSource;
    /**
     * Receives logTime calls for BACKGROUND checks; its own cached flag is separate from
     * cachedParentalControlValue.
     */
    private ParentalControl parentalControl;
    /**
     * Kept by this instance only. It is set by its first BACKGROUND check that either finds the
     * resource flag true or gets a successful config fetch; a new instance reads it again, so
     * parental control turned on later is seen.
     */
    private Boolean cachedParentalControlValue;

    @AdvancedTypeAdapterFactory.SerializedAsWrapped(value = REQ)
    public static class DrmVerifyReq {
        @SerializedName("checkSubType")
        @Optional
        public CheckSubType checkSubType;

        @SerializedName("wracVersion")
        @Required
        public Integer version;

        @SerializedName("action")
        @Required
        public Action action;
    }

    /**
     * Emits the parsed request or an error when fromJson returns null; the onComplete after an
     * error has no effect on an RxJava emitter.
     */
    private Observable<DrmVerifyReq> getRequestFromData(OdmContext ctx, String data) {
        return Observable.create(e -> {
            DrmVerifyReq request = ctx.fromJson(data, DrmVerifyReq.class);
            if (request != null) {
                e.onNext(request);
            } else {
                e.onError(new Exception("Can't parse request"));
            }
            e.onComplete();
        });
    }

    public enum PrimaryStatus {

        @SerializedName("USAGE_ALLOWED")
        USAGE_ALLOWED,

        @SerializedName("USAGE_DISALLOWED")
        USAGE_DISALLOWED,

        @SerializedName("UNKNOWN_FAILURE")
        UNKNOWN_FAILURE;

        /**
         * Any WPK primary value other than the two allowed/disallowed ones becomes
         * UNKNOWN_FAILURE; a null argument throws NullPointerException from the enum switch.
         */
        public static PrimaryStatus valueOf(WPKResponseData.Primary arg) {
            PrimaryStatus ret;
            switch (arg) {
                case USAGE_ALLOWED:
                    ret = USAGE_ALLOWED;
                    break;
                case USAGE_DISALLOWED:
                    ret = USAGE_DISALLOWED;
                    break;
                default:
                    ret = PrimaryStatus.UNKNOWN_FAILURE;
            }
            return ret;
        }
    }

    public enum SecondaryStatus {

        @SerializedName("OK")
        OK,

        @SerializedName("CONNECT_TO_INTERNET")
        CONNECT_TO_INTERNET,

        @SerializedName("CHECK_AGAIN")
        CHECK_AGAIN;


        /**
         * Only OK and CONNECT_TO_INTERNET carry over; every other WPK secondary value is reported
         * as OK, so CHECK_AGAIN here comes only from the INITIAL parental-control override.
         */
        public static SecondaryStatus valueOf(WPKResponseData.Secondary arg) {
            SecondaryStatus ret;
            switch (arg) {
                case OK:
                    ret = OK;
                    break;
                case CONNECT_TO_INTERNET:
                    ret = CONNECT_TO_INTERNET;
                    break;
                default:
                    ret = OK;
            }
            return ret;
        }
    }

    public enum Action {
        @SerializedName("CHECK")
        CHECK,

        @SerializedName("SUBSCRIBE")
        SUBSCRIBE
    }

    public enum CheckSubType {
        @SerializedName("INITIAL")
        INITIAL,

        @SerializedName("BACKGROUND")
        BACKGROUND,

        @SerializedName("SILENT")
        SILENT
    }

    @AdvancedTypeAdapterFactory.SerializedAsWrapped(value = "DrmVerifyResp")
    public static class DrmVerifyResp {
        @SerializedName("primaryStatus")
        @Required
        public PrimaryStatus primaryStatus;

        @SerializedName("secondaryStatus")
        @Required
        public SecondaryStatus secondaryStatus;

        public DrmVerifyResp(PrimaryStatus primaryStatus, SecondaryStatus secondaryStatus) {
            this.primaryStatus = primaryStatus;
            this.secondaryStatus = secondaryStatus;
        }

        /**
         * Leaves both statuses null; used for injection, not by the check paths.
         */
        @Inject
        public DrmVerifyResp() {
        }
    }

    @Inject
    public DrmVerify(DRMObservable drmObservable, StoreConfigSource storeConfigSource, ParentalControl parentalControl) {
        this.drmObservable = drmObservable;
        this.storeConfigSource = storeConfigSource;
        this.parentalControl = parentalControl;
    }

    @Override
    public Observable<Object> onMessage(OdmContext ctx, PendingIntent callerAppId, int requestId, String uri, String data, boolean isUntrusted) {
        String packageName = ctx.getPackageName(callerAppId);
        return onMessage(ctx, packageName, requestId, uri, data, isUntrusted);

    }

    @Override
    public Observable<Object> onMessage(OdmContext ctx, String packageName, int requestId, String uri, String data, boolean isUntrusted) {
        return getRequestFromData(ctx, data)
                .flatMap((req) -> {
                    // SUBSCRIBE skips every check below, including parental control and time
                    // logging.
                    if (req.action != null && req.action != Action.CHECK) {
                        return startSubscribeFlow(packageName);
                    }
                    if (req.checkSubType != null && req.checkSubType == CheckSubType.INITIAL) {
                        // zip pairs the config result with the DRM result, so the response waits
                        // for both; the config source retries silently up to 3 times.
                        return Observable.zip(storeConfigSource.asSource(new SilentRetry(3)).asObservable(),
                                performDRMCheck(packageName, req.version),
                                (storeConfigResp, drmResp) -> {

                                    // User id and canPlay are computed for every result, though
                                    // they only matter when the override condition below holds.
                                    String currentUserId = ParentalControlListMembersSource.
                                            getCurrentUserId(ctx.getContext());

                                    boolean canPlay = ParentalControlPickPlayerActivityModule.ParentalControlPickPlayerActivityManager
                                            .canUserPlay(ctx.getContext(), currentUserId, packageName);

                                    // The override needs DRM to allow use and the config flag to
                                    // be exactly true; a null flag counts as off. Example:
                                    // USAGE_ALLOWED with the flag true and canPlay false yields
                                    // USAGE_DISALLOWED/CHECK_AGAIN.
                                    if (drmResp.primaryStatus == PrimaryStatus.USAGE_ALLOWED
                                            && storeConfigResp.get().isParentalControlActivated != null
                                            && storeConfigResp.get().isParentalControlActivated) {

                                        if (!canPlay) {

                                            ParentalControlPickPlayerActivityModule.ParentalControlPickPlayerActivityManager.IntentWrapper startActivity =
                                                    new ParentalControlPickPlayerActivityModule.ParentalControlPickPlayerActivityManager.IntentWrapper();
                                            startActivity.callingPackage.set(packageName);
                                            // Opens the player picker for the calling package
                                            // before the disallowed answer is returned.
                                            startActivity.startActivity(ctx.getContext(), true);

                                            return new DrmVerifyResp(
                                                    PrimaryStatus.USAGE_DISALLOWED,
                                                    SecondaryStatus.CHECK_AGAIN);
                                        }
                                    }
                                    return drmResp;
                                });

                    } else if (req.checkSubType != null && req.checkSubType == CheckSubType.BACKGROUND) {

                        // Only this instance's first BACKGROUND check decides the cached flag.
                        // Its later checks just log time when the flag is true.
                        if (cachedParentalControlValue == null) {

                            // Stays false when the lookup fails: getIdentifier returns 0 for a
                            // missing resource, getBoolean(0) throws, and the catch keeps the
                            // default.
                            boolean appUsageFix = false;

                            try {
                                appUsageFix = ctx.getContext().
                                        getResources().
                                        getBoolean(ctx.getContext().getResources().
                                                getIdentifier("appUsageFix", "bool", ctx.getContext().getPackageName()));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (appUsageFix) {

                                // With the resource set, the flag is fixed to true without
                                // fetching config, and time is logged right away.
                                cachedParentalControlValue = true;
                                parentalControl.logTime(System.currentTimeMillis(), packageName);

                            } else {

                                // This fetch is not awaited and does not change the response; the
                                // DRM check below runs alongside it. A failed result leaves the
                                // flag null, so the next BACKGROUND check tries again, and errors
                                // go to the remote logger.
                                storeConfigSource.asSource(new EmptyHandler())
                                        .asObservable()
                                        .subscribe(result -> {
                                            if (result.isSuccess()) {
                                                cachedParentalControlValue = result.get().isParentalControlActivated;
                                                if (cachedParentalControlValue == null) {
                                                    // Treats a missing config value as off, so this
                                                    // instance's later BACKGROUND checks skip logging.
                                                    cachedParentalControlValue = false;
                                                }

                                                if (cachedParentalControlValue) {
                                                    parentalControl.logTime(System.currentTimeMillis(), packageName);
                                                }
                                            }
                                        }, Logger.remote().ERROR::log);
                            }

                        } else if (cachedParentalControlValue) {

                            parentalControl.logTime(System.currentTimeMillis(), packageName);

                        }
                    }

                    // Reached by every CHECK request except INITIAL, after any BACKGROUND logging
                    // has been started.
                    return performDRMCheck(packageName, req.version);
                });
    }

    private Observable<DrmVerifyResp> performDRMCheck(String packageName, int version) {
        // Maps each WPK result from the DRM source into a response; version is not read here.
        return drmObservable.asObservable(packageName)
                .map(drmResp -> new DrmVerifyResp(PrimaryStatus.valueOf(drmResp.primary), SecondaryStatus.valueOf(drmResp.secondary)));
    }

    private Observable<DrmVerifyResp> startSubscribeFlow(String packageName) {
        // SUBSCRIBED gives USAGE_ALLOWED/OK; any other club status gives USAGE_DISALLOWED/OK.
        return drmObservable.startSubscribeFlow()
                .map(subscribed -> {
                    if (subscribed == SubscriptionClubListData.SubscriptionClubStatus.SUBSCRIBED) {
                        return new DrmVerifyResp(PrimaryStatus.USAGE_ALLOWED, SecondaryStatus.OK);
                    } else {
                        return new DrmVerifyResp(PrimaryStatus.USAGE_DISALLOWED, SecondaryStatus.OK);
                    }
                });
    }

}
