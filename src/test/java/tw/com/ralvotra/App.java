/*
 * Drives the app under Robolectric the way a device would. launch builds AnReader with a fixed
 * device ID, and player binds a PlayerService. next, shelf and result do the host's work: they
 * start the intents a screen recorded and hand results back. Callers chain them: launch first,
 * then next or shelf to reach each screen, then result once the started screen has finished.
 */
package tw.com.ralvotra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Runs the app as its users do: what Robolectric leaves to the host (starting a recorded intent) is done here. */
class App {
    /**
     * Device ID the telephony shadow reports; tests derive the expected machine ID from it with
     * Util.generateMachineID.
     */
    static final String IMEI = "354957034053382";

    static AnReader launch() {
        Context c = RuntimeEnvironment.getApplication();
        // Set before setup, which runs the whole start of the lifecycle, so any read of the device
        // ID during it sees this value.
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // Static flag that tests also set and read; cleared here so a value left by an earlier
        // launch does not carry over.
        AnReader.mIsReloadProfile = false;
        return Robolectric.buildActivity(AnReader.class).setup().get();
    }

    /** The host's part of the player: connects PlayerService and gives MediaPlayer each file's media info. */
    static PlayerService player() {
        // Every data source gets a 60000 ms duration and no preparation delay, so files whose
        // audio is only a stub frame still prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        // Registers this service's binder, so a bindService call for PlayerService connects to
        // this same instance and tests can read its mPlayer.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class), service.onBind(null));
        return service;
    }

    /** Starts the activity that {@code from} started last, as the host would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        // Fails at once if the last started intent targets another screen.
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    /** Presses a dialog's button; its listener runs from the main looper. */
    static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the shelf that AnReader started before About, which it started last. */
    static MebookStoreActivity shelf(AnReader app) {
        // Pops About's intent, the last one started, so the pop inside next returns the shelf's
        // intent.
        shadowOf(app).getNextStartedActivity();
        return next(app, MebookStoreActivity.class);
    }

    /** Hands the result of a finished activity back to the one that started it. */
    static void result(Activity to, Activity finished) {
        // Lets posted main-looper tasks run before the finished screen's result is read.
        ShadowLooper.idleMainLooper();
        // peek leaves the recorded for-result intent in place; it only gives receiveResult the
        // request intent that it matches to its request code.
        shadowOf(to).receiveResult(shadowOf(to).peekNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
