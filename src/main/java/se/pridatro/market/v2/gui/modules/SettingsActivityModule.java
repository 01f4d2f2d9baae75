package se.pridatro.market.v2.gui.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Provider;

import dagger.Module;
import dagger.Provides;
import se.pridatro.market.core.R;
import se.pridatro.market.v2.Logger;
import se.pridatro.market.v2.application.DefaultActivityModule;
import se.pridatro.market.v2.application.DefaultApplicationModule;
import se.pridatro.market.v2.gui.activitys.SettingsActivity;
import se.pridatro.market.v2.gui.adapter.LanguageAdapter;
import se.pridatro.market.v2.gui.adapter.ZoneSelectAdapter;
import se.pridatro.market.v2.gui.components.SetZoneSwitchPinCode;
import se.pridatro.market.v2.gui.dialogs.PinCodeDialogManager;
import se.pridatro.market.v2.gui.dialogs.PushPopupDialogManager;
import se.pridatro.market.v2.gui.fragments.pincode.ResetPinCodeFragment;
import se.pridatro.market.v2.gui.fragments.pincode.ResetPinCodeListener;
import se.pridatro.market.v2.gui.managers.ActivityManager;
import se.pridatro.market.v2.gui.managers.BaseActivityManager;
import se.pridatro.market.v2.gui.managers.SystemLauncherActivityManager;
import se.pridatro.market.v2.gui.managers.UserRetentionManager;
import se.pridatro.market.v2.gui.util.ErrorDialog;
import se.pridatro.market.v2.model.sources.ImageLoader;
import se.pridatro.market.v2.model.sources.SettingSource;
import se.pridatro.market.v2.services.applandtracker.PridatroTracker;
import se.pridatro.market.v2.services.googleanalytics.GoogleAnalyticTracker;
import se.pridatro.market.v2.services.language.LanguageService;
import se.pridatro.market.v2.services.zones.Zone;
import se.pridatro.market.v2.services.zones.ZoneService;

/**
 * The settings screen: the language, the zone, the PIN code that guards leaving a child's zone
 * (and its reset by a question for adults) and the Facebook connection.
 */
@Module(includes = {DefaultActivityModule.class, DefaultApplicationModule.class}, overrides = true, injects = SettingsActivity.class)
public class SettingsActivityModule {

    @Provides
    ActivityManager provideActivityManager(SettingsActivityManager activityManager) {
        return activityManager;
    }

    public static class SettingsActivityManager extends BaseActivityManager implements ResetPinCodeListener {

        private final PinCodeDialogManager pinCodeDialogManager;
        private final CompositeDisposable disposables = new CompositeDisposable();

        private LanguageAdapter languageAdapter;
        private String currentLanguage;
        private SetZoneSwitchPinCode pinCodeSwitch;

        @Inject
        public SettingsActivityManager(Activity activity, SystemLauncherActivityManager systemLauncherActivityManager, PushPopupDialogManager pushPopupDialogManager, UserRetentionManager userRetentionManager, GoogleAnalyticTracker googleAnalyticTracker, Provider<ImageLoader> imageLoaderProvider, PridatroTracker pridatroTracker, Provider<SettingSource> settingSourceProvider, LanguageService languageService, ZoneService zoneService,
                                       PinCodeDialogManager pinCodeDialogManager) {
            super(activity, systemLauncherActivityManager, pushPopupDialogManager, userRetentionManager, googleAnalyticTracker, imageLoaderProvider, pridatroTracker, settingSourceProvider, languageService, zoneService);
            this.pinCodeDialogManager = pinCodeDialogManager;
        }

        @Override
        public int getContentView() {
            return R.layout.activity_settings;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setupLanguages();
            setupZones();
            setupPinCode();
            // A reset in progress comes back with the screen.
            if (getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.settings_fragment_container) != null) {
                getResetContainer().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDestroy() {
            disposables.clear();
            super.onDestroy();
        }

        /** Back leaves the PIN code reset first. */
        @Override
        public boolean onBackPressed() {
            if (getResetContainer().getVisibility() == View.VISIBLE) {
                resetCanceled();
                return true;
            }
            return false;
        }

        // Language

        /**
         * The languages of settings_languages, each named in its own language. The stored language
         * is selected, or the one the screen is shown in when none is stored.
         */
        private void setupLanguages() {
            currentLanguage = settingSourceProvider.get().getBlockingValue(SettingSource.Setting.LANGUAGE);
            String shownLanguage = activity.getResources().getConfiguration().locale.getLanguage();
            List<LanguageAdapter.LanguageItem> items = new ArrayList<>();
            for (String code : activity.getResources().getStringArray(R.array.settings_languages)) {
                Locale locale = toLocale(code);
                boolean selected = TextUtils.isEmpty(currentLanguage) ? code.equals(shownLanguage) : code.equals(currentLanguage);
                items.add(new LanguageAdapter.LanguageItem(locale.getDisplayName(locale), code, selected));
            }
            languageAdapter = new LanguageAdapter(activity);
            RecyclerView languages = (RecyclerView) activity.findViewById(R.id.settings_languages);
            languages.setLayoutManager(new LinearLayoutManager(activity));
            languages.setAdapter(languageAdapter);
            languageAdapter.setItems(items);
            disposables.add(languageAdapter.hasSelectedObservable()
                    .filter(hasSelected -> hasSelected)
                    .subscribe(hasSelected -> onLanguageSelected(languageAdapter.getSelectedLanguageCode()), Logger.w::log));
        }

        /**
         * Stores a newly picked language and opens the screens anew, so that BaseActivity's
         * attachBaseContext applies it through LanguageService.
         */
        void onLanguageSelected(String code) {
            if (TextUtils.isEmpty(code) || code.equals(currentLanguage)
                    || (TextUtils.isEmpty(currentLanguage) && code.equals(activity.getResources().getConfiguration().locale.getLanguage()))) {
                return;
            }
            currentLanguage = code;
            settingSourceProvider.get().putBlockingValue(SettingSource.Setting.LANGUAGE, code);
            restartInSettings();
        }

        /** A new task of the start screen with this screen on top. */
        private void restartInSettings() {
            Intent launch = new LaunchActivityModule.IntentWrapper(zoneService)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .write(activity);
            activity.startActivities(new Intent[]{launch, new Intent(activity, SettingsActivity.class)});
            activity.finish();
        }

        private static Locale toLocale(String code) {
            String[] parts = code.split("[-_]", 2);
            return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }

        // Zone

        /** Only builds with several zones show the zone picker. */
        private void setupZones() {
            if (!zoneService.hasMultipleZones()) {
                activity.findViewById(R.id.settings_zone_section).setVisibility(View.GONE);
                return;
            }
            ZoneSelectAdapter zoneAdapter = new ZoneSelectAdapter(zoneService.getZones());
            RecyclerView zones = (RecyclerView) activity.findViewById(R.id.settings_zones);
            zones.setLayoutManager(new LinearLayoutManager(activity));
            zones.setAdapter(zoneAdapter);
            disposables.add(zoneAdapter.getZoneSelectedObservable().subscribe(this::onZoneSelected, Logger.w::log));
        }

        /**
         * Switches to the zone, which restarts the app in its theme. Leaving a zone that is not a
         * parental feature asks for the PIN code first when one is set.
         */
        void onZoneSelected(Zone zone) {
            if (zone.equals(zoneService.getCurrentZone())) {
                return;
            }
            if (!zoneService.needToAskForPinCodeToAccessParentalFeature()) {
                zoneService.switchZone(zone);
                return;
            }
            disposables.add(askForPinCode(R.string.Enter_PIN_Code).subscribe(correct -> {
                if (correct) {
                    zoneService.switchZone(zone);
                }
            }, this::onPinCodeDialogError));
        }

        // PIN code

        private void setupPinCode() {
            pinCodeSwitch = (SetZoneSwitchPinCode) activity.findViewById(R.id.settings_pin_code);
            // Also attaches the switch's listener, which its onCreate could not yet (see SetZoneSwitchPinCode).
            pinCodeSwitch.setPinCodeActive(zoneService.isPinCodeConfigured(), true);
            disposables.add(pinCodeSwitch.getPinCodeCheckChangedObservable().subscribe(this::onPinCodeSwitched, Logger.w::log));
            activity.findViewById(R.id.settings_reset_pin_code).setOnClickListener(v -> showResetPinCode());
            updatePinCode();
        }

        /** Shows whether a PIN code is in force; Reset is offered only then. */
        private void updatePinCode() {
            boolean configured = zoneService.isPinCodeConfigured();
            pinCodeSwitch.setPinCodeActive(configured, true);
            activity.findViewById(R.id.settings_reset_pin_code).setVisibility(configured ? View.VISIBLE : View.GONE);
        }

        /**
         * On: the PIN dialog sets a new PIN code. Off: the PIN code in force must be entered to
         * clear it. A cancel or a wrong PIN code puts the switch back.
         */
        void onPinCodeSwitched(boolean on) {
            if (on == zoneService.isPinCodeConfigured()) {
                return;
            }
            if (on) {
                disposables.add(pinCodeDialogManager.showDialog(R.string.Choose_a_PIN_Code).subscribe(pin -> {
                    zoneService.setPinCode(pin);
                    zoneService.setUsePinCode(ZoneService.UsePinCode.ALWAYS);
                    updatePinCode();
                }, this::onPinCodeDialogError));
            } else {
                disposables.add(askForPinCode(R.string.Enter_PIN_Code_to_turn_it_off).subscribe(correct -> {
                    if (correct) {
                        clearPinCode();
                    }
                    updatePinCode();
                }, this::onPinCodeDialogError));
            }
        }

        /**
         * Emits whether the PIN code entered is the one in force; a wrong one is told to the user.
         * Errors as the PIN dialog does on cancel or reset.
         */
        private Observable<Boolean> askForPinCode(int description) {
            return pinCodeDialogManager.showDialog(description)
                    .map(pin -> pin.equals(zoneService.getPinCode()))
                    .doOnNext(correct -> {
                        if (!correct) {
                            new ErrorDialog(activity).show(R.string.Wrong_PIN_Code);
                        }
                    });
        }

        /**
         * A cancel leaves everything as it was; the dialog's reset has cleared the PIN code and
         * the payment details already.
         */
        private void onPinCodeDialogError(Throwable error) {
            if (!(error instanceof PinCodeDialogManager.CancelPinCodeException) && !(error instanceof PinCodeDialogManager.ResetPinCodeException)) {
                Logger.w.log(error);
            }
            updatePinCode();
        }

        private void clearPinCode() {
            zoneService.setPinCode("");
            zoneService.setUsePinCode(ZoneService.UsePinCode.LATER);
        }

        // Reset of the PIN code: ResetPinCodeFragment, the question, ResetPinCodeFinishedFragment.

        void showResetPinCode() {
            getResetContainer().setVisibility(View.VISIBLE);
            getFragmentActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_fragment_container, new ResetPinCodeFragment())
                    .commit();
        }

        @Override
        public void resetSuccessful() {
            clearPinCode();
            hideResetPinCode();
        }

        @Override
        public void resetCanceled() {
            hideResetPinCode();
        }

        private void hideResetPinCode() {
            Fragment fragment = getFragmentActivity().getSupportFragmentManager().findFragmentById(R.id.settings_fragment_container);
            if (fragment != null) {
                getFragmentActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            getResetContainer().setVisibility(View.GONE);
            updatePinCode();
        }

        private android.view.ViewGroup getResetContainer() {
            return (android.view.ViewGroup) activity.findViewById(R.id.settings_fragment_container);
        }

        private FragmentActivity getFragmentActivity() {
            return (FragmentActivity) activity;
        }
    }
}
