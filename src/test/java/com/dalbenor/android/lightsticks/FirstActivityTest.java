/*
 * Robolectric tests that drive FirstActivity through its lifecycle, touches, sensor events,
 * options menu and main-looper clock, then check window flags, music volume, fields and drawn
 * pixels. Every test calls start() first; the other helpers read the controller, activity and view
 * it sets, so they work only after it. Native graphics mode lets draw() render real pixels for
 * sampling bar edges and colours.
 */
package com.dalbenor.android.lightsticks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<FirstActivity> controller;
    private FirstActivity activity;
    private FirstActivity.MyView view;

    private void start() {
        controller = Robolectric.buildActivity(FirstActivity.class).setup();
        activity = controller.get();
        // The cast expects the custom view as child 0 of LayoutL; any other view placed first
        // fails every test here.
        view = (FirstActivity.MyView) ((LinearLayout) activity.findViewById(R.id.LayoutL)).getChildAt(0);
    }

    private Bitmap draw() {
        // The bitmap takes the view's laid-out size; createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean black(int pixel) {
        // Alpha is masked off, so 0xFF000000 and 0x00000000 both count as black.
        return (pixel & 0xFFFFFF) == 0;
    }

    private static boolean white(int pixel) {
        // Each channel must exceed 250: 0xFFFBFBFB counts as white, 0xFFFAFFFF does not.
        return Color.red(pixel) > 250 && Color.green(pixel) > 250 && Color.blue(pixel) > 250;
    }

    private void touch(int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every message due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent selectMenuItem(int id) {
        // The activity fills a fresh menu itself, so ids are its own item ids; the result is the
        // next started intent, or null if none started.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsFullScreenLitBarOfDefaultWidth() {
        start();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Bitmap bitmap = draw();
        int w = bitmap.getWidth(), y = bitmap.getHeight() / 2;
        // For example, w = 480 gives left 48 and right 432: columns 48 to 431 lit, 47 and 432
        // black.
        int left = w / 10, right = w - w / 10; // 80 % of the width
        assertTrue(black(bitmap.getPixel(left - 1, y)));
        assertTrue(black(bitmap.getPixel(right, y)));
        // The mask keeps alpha, red and the top three bits of green and blue, so each edge must be
        // opaque, full red, green and blue below 0x20.
        assertEquals(0xFFFF0000, bitmap.getPixel(left, y) & 0xFFFFE0E0);
        assertEquals(0xFFFF0000, bitmap.getPixel(right - 1, y) & 0xFFFFE0E0);
        assertTrue(white(bitmap.getPixel(w / 2, y)));
        assertTrue(white(bitmap.getPixel(w / 2, 0)));
    }

    @Test
    public void musicVolumeIsAtMaximumWhileShownAndRestoredOnStop() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // 4 must differ from the stream maximum, or the checks could not tell a restore from no
        // change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        start();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        controller.pause().stop();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void sidewaysSwipeStepsTheColourBothWaysAndWraps() {
        start();
        draw();
        int quarter = view.getWidth() / 4;
        touch(MotionEvent.ACTION_DOWN, 160, 100);
        // For example, width 480 gives quarter 120: a move to 50 is 110 left and keeps colour 0; a
        // move to 30 is 130 left and steps 0 back to 7.
        touch(MotionEvent.ACTION_MOVE, 160 - quarter + 10, 100);
        assertEquals(0, view.curColor);
        touch(MotionEvent.ACTION_MOVE, 160 - quarter - 10, 100);
        assertEquals(7, view.curColor);
        // 180 is only 20 right of the down point but 150 right of the last move, so steps are
        // measured from where the previous one fired; 7 plus 1 wraps to 0.
        touch(MotionEvent.ACTION_MOVE, 160 + 20, 100);
        assertEquals(0, view.curColor);
    }

    @Test
    public void verticalDragMovesTheTopOfTheBarAndKeepsItOnScreen() {
        start();
        touch(MotionEvent.ACTION_DOWN, 160, 100);
        touch(MotionEvent.ACTION_MOVE, 160, 150);
        // After a drag from y 100 to 150, the bar top is expected at 100.
        assertEquals(100, activity.szLn);
        Bitmap bitmap = draw();
        assertTrue(black(bitmap.getPixel(160, 99)));
        assertTrue(white(bitmap.getPixel(160, 100)));

        touch(MotionEvent.ACTION_MOVE, 160, -400);
        draw();
        assertEquals(0, activity.szLn);

        touch(MotionEvent.ACTION_MOVE, 160, 1000);
        bitmap = draw();
        // Dragging far below the screen still leaves szLn under the view height, with the bottom
        // row lit.
        assertTrue(activity.szLn < view.getHeight());
        assertTrue(white(bitmap.getPixel(160, view.getHeight() - 1)));
    }

    @Test
    public void swingWhileUprightPlaysTheSounds() throws Exception {
        // Robolectric's player needs media info for each data source; this answers every source
        // with 500 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        prefs.edit().putBoolean("OptSoundF", true).putBoolean("OptSoundU", true).commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(orientation);
        shadowOf(sensors).addSensor(accelerometer);
        start();
        MediaPlayer fall = player("mPlayFr"), fall2 = player("mPlayFr2"), raise = player("mPlayUp");

        // Orientation values are azimuth, pitch and roll; at pitch -30 this acceleration plays
        // nothing.
        sense(sensors, orientation, 0, -30, 0);
        sense(sensors, accelerometer, 0, 10, 5);
        assertFalse(fall.isPlaying() || raise.isPlaying());

        sense(sensors, orientation, 0, -90, 0);
        sense(sensors, accelerometer, 0, 10, 5);
        assertTrue(fall.isPlaying());
        assertFalse(fall2.isPlaying() || raise.isPlaying());
        // The repeated reading is expected on the second fall player.
        sense(sensors, accelerometer, 0, 10, 5);
        assertTrue(fall2.isPlaying());
        sense(sensors, accelerometer, 0, 12.5f, 0);
        assertTrue(raise.isPlaying());
    }

    private MediaPlayer player(String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if absent, so these names must track
        // FirstActivity's fields.
        Field field = FirstActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    private static void sense(SensorManager sensors, Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void settingsOpenFromTheMenuAndTheWidthAppliesOnReturn() {
        start();
        Intent intent = selectMenuItem(1);
        assertEquals(OptionActivity.class.getName(), intent.getComponent().getClassName());
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class, intent).setup().get();
        assertEquals(5, options.getPreferenceScreen().getPreferenceCount());
        for (String key : new String[] {"optVolume", "OptBlink", "OptColor", "OptSoundF", "OptSoundU"}) {
            assertTrue(key, options.findPreference(key) != null);
        }
        ((ListPreference) options.findPreference("optVolume")).setValue("40");

        // setValue persists "40" to the default preferences; the lifecycle cycle is expected to
        // apply it.
        controller.pause().stop().restart().start().resume();
        Bitmap bitmap = draw();
        int w = bitmap.getWidth(), y = bitmap.getHeight() / 2;
        // With "40" the lit span is 40 % of the width, centred: w = 480 gives black at 143 and
        // 336, lit 144 to 335.
        assertTrue(black(bitmap.getPixel(w * 3 / 10 - 1, y)));
        assertFalse(black(bitmap.getPixel(w * 3 / 10, y)));
        assertFalse(black(bitmap.getPixel(w * 7 / 10 - 1, y)));
        assertTrue(black(bitmap.getPixel(w * 7 / 10, y)));
    }

    @Test
    public void informationOpensFromTheMenuAndShowsHowToUse() {
        start();
        Intent intent = selectMenuItem(2);
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.app_name), info.getTitle().toString());
        TextView text = (TextView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().contains("Swipe sideways"));
    }

    @Test
    public void colourStepsOncePer21TicksAndWraps() {
        start();
        controller.pause().resume();
        // At one tick per 100 ms, 2000 ms is 20 ticks and keeps colour 0; the 21st tick steps it
        // to 1.
        idle(2000);
        assertEquals(0, view.curColor);
        idle(100);
        assertEquals(1, view.curColor);
        // 21 more ticks from 7 are expected to wrap to 0.
        view.curColor = 7;
        idle(2100);
        assertEquals(0, view.curColor);
    }

    @Test
    public void blinkingBarIsLitEveryOtherTick() {
        prefs.edit().putBoolean("OptBlink", true).putBoolean("OptColor", false).commit();
        start();
        for (int tick = 1; tick <= 4; tick++) {
            idle(100);
            // modeBlink alternates 1, 0, 1, 0, so the bar ends unlit.
            assertEquals(tick % 2, activity.modeBlink);
        }
        assertTrue(black(draw().getPixel(view.getWidth() / 2, 10)));
    }

    @Test
    public void withBlinkAndColourOffTheDisplayStaysStill() {
        prefs.edit().putBoolean("OptBlink", false).putBoolean("OptColor", false).commit();
        start();
        idle(5000);
        assertEquals(0, view.curColor);
        assertEquals(1, activity.modeBlink);
    }
}
