package se.pridatro.scratchh6;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.gui.activitys.AppDetailActivity;
import se.pridatro.market.v2.gui.modules.AppDetailActivityModule;
import se.pridatro.market.v2.model.data.tiles.AppTileIdData;
import se.pridatro.market.v2.services.download.DownloadObservable;
import se.pridatro.market.v2.services.download.DownloadService;
import se.pridatro.market.v2.util.FileAllocator;
import se.pridatro.snakebyte.Host;
import se.pridatro.snakebyte.StandInApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = se.pridatro.snakebyte.SnakebyteApplication.class)
public class ScratchDownloadSmokeTest {

    @Test
    public void detailDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        se.pridatro.market.v2.model.sources.SettingSource settings = new se.pridatro.market.v2.model.sources.SettingSource(app);
        String host = StandInApplication.backend().getHostAndPort();
        settings.putBlockingValue(se.pridatro.market.v2.model.sources.SettingSource.Setting.NETWORK_HTTPS, "false");
        settings.putBlockingValue(se.pridatro.market.v2.model.sources.SettingSource.Setting.NETWORK_HOST, host);
        AppDetailActivityModule.AppDetailActivityManager.IntentWrapper w = new AppDetailActivityModule.AppDetailActivityManager.IntentWrapper();
        w.app.set(new AppTileIdData(101));
        Intent intent = w.write(app);
        ActivityController<AppDetailActivity> c = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        AppDetailActivity a = c.get();
        View button = a.findViewById(R.id.download_button);
        assertTrue("details", Host.until(() -> a.findViewById(R.id.app_detail_download_button).getVisibility() == View.VISIBLE));
        System.out.println("TITLE " + ((android.widget.TextView) a.findViewById(R.id.app_detail_title)).getText()
                + " PRICE " + ((android.widget.TextView) a.findViewById(R.id.app_detail_price)).getText()
                + " BUTTON " + ((android.widget.TextView) button).getText());

        List<String> events = new ArrayList<>();
        a.registerReceiver(new android.content.BroadcastReceiver() {
            @Override public void onReceive(android.content.Context context, Intent i) {
                events.add(i.getStringExtra("e") + " d=" + i.getLongExtra("d", -1) + " tot=" + i.getLongExtra("tot", -1) + " f=" + i.getStringExtra("f"));
            }
        }, new android.content.IntentFilter(DownloadObservable.INTENT_FILTER));

        button.performClick();
        final Intent[] started = new Intent[1];
        assertTrue("service started", Host.until(() -> (started[0] = shadowOf(app).getNextStartedService()) != null));
        System.out.println("STARTED " + started[0] + " " + started[0].getExtras());
        System.out.println("PROGRESS visible " + a.findViewById(R.id.download_progress).getVisibility());

        DownloadService service = Robolectric.buildService(DownloadService.class, started[0]).create().get();
        service.onStartCommand(started[0], 0, 1);
        assertTrue("flow completed", Host.until(() -> events.toString().contains("DOWNLOAD_FLOW_COMPLETED")));
        Host.settle(300);
        System.out.println("EVENTS " + events);
        File f = new File(new FileAllocator().getCacheFileLocation(app).get(0), "org.standin.games.snake.apk");
        System.out.println("FILE " + f + " exists=" + f.exists() + " len=" + f.length());
        System.out.println("BROADCASTS " + shadowOf(app).getBroadcastIntents());
        System.out.println("BUTTON visible " + button.getVisibility());

        Intent install = null;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if (b.getComponent() != null && b.getComponent().getClassName().endsWith("ApkInstallerBroadcastReceiver")) install = b;
        }
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        new se.pridatro.market.v2.services.download.ApkInstallerBroadcastReceiver().onReceive(app, install);
        Host.settle(200);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " showing=" + (d != null && d.isShowing()));
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("SETTINGS " + shadowOf(a).getNextStartedActivity());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        c.pause().resume();
        Host.settle(300);
        List<Intent> bs = shadowOf(app).getBroadcastIntents();
        System.out.println("RETRY " + bs.get(bs.size() - 1) + " " + bs.get(bs.size() - 1).getExtras());
        try {
            new se.pridatro.market.v2.services.download.ApkInstallerBroadcastReceiver().onReceive(app, bs.get(bs.size() - 1));
            System.out.println("INSTALLER " + shadowOf(app).getNextStartedActivity());
        } catch (Exception e) {
            System.out.println("INSTALL FAILED " + e);
        }
    }

    @Test
    public void cancelAndError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override public void onReceive(android.content.Context context, Intent i) {
                events.add(i.getStringExtra("e"));
            }
        }, new android.content.IntentFilter(DownloadObservable.INTENT_FILTER));
        Intent i = new Intent(app, DownloadService.class);
        i.putExtra("a", 1); i.putExtra("p", "x.y"); i.putExtra("u", "http://127.0.0.1:1/nothing");
        DownloadService service = Robolectric.buildService(DownloadService.class, i).create().get();
        service.onStartCommand(i, 0, 1);
        assertTrue(Host.until(() -> events.contains("DOWNLOAD_FLOW_COMPLETED")));
        System.out.println("ERROR EVENTS " + events);
    }
}
