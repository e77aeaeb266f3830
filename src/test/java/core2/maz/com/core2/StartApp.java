/*
 * Runs one app screen under Robolectric from command-line properties and reports what it shows.
 * start() starts the stub backend, resolves the screen class through find(), loads the feed for
 * any screen other than MainActivity, and turns the extras property into intent extras, with
 * putItem handling item=. It then builds and sets up the activity, lets time pass through idle(),
 * optionally clicks a view, prints the visible text gathered by collect() and draws the decor view
 * into a PNG. putItem reads items, parents and TVOD tiers from the app's caches, so it needs the
 * feed loaded before it runs.
 */
package core2.maz.com.core2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.TVOD;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import stubserver.BackendServer;

/**
 * The README's start command: starts the stub backend, launches a screen under Robolectric,
 * prints the text it shows and writes target/screen-NAME.png.
 * -Dscreen=ClassName (default MainActivity; a simple name is looked up in the app's packages),
 * -Dextras=key=value,... (item=ID puts the feed item ID as "menu", "identifier", "parentId",
 * "list", "position", "bundle_data_list" and the feed's first subscription as
 * "subscribe_data_list", the way the app's callers start its screens), -Dseconds=N of play time,
 * -Dtap=VIEW_ID to click that view before the text and screenshot are taken.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp {
    /**
     * Packages tried in order for a simple screen name; each entry ends with a dot so find() can
     * append the class name directly.
     */
    private static final String[] PACKAGES = {
            "core2.maz.com.core2.ui.activities.", "core2.maz.com.core2.ui.themes.interstitial.",
            "core2.maz.com.core2.features.support.uidesign.", "core2.maz.com.core2.features.debug.",
            "core2.maz.com.core2.features.onboarding.view."};

    @Test
    public void start() throws Exception {
        BackendServer.start();
        String screen = System.getProperty("screen", "MainActivity");
        Class<? extends Activity> cls = find(screen);
        Intent intent = new Intent();
        String extras = System.getProperty("extras", "");
        // Every screen but MainActivity gets the feed loaded here, before the extras are parsed,
        // so putItem below can find the item and its parent.
        if (!"MainActivity".equals(cls.getSimpleName())) {
            TestSupport.loadFeed();
        }
        // Pairs are split on commas only, so a value cannot itself hold a comma; an empty property
        // gives one empty pair, which is skipped. For example item=a,auto=true,count=3,name=x
        // gives putItem for a, a boolean, an int and a string.
        for (String pair : extras.split(",")) {
            if (pair.isEmpty()) continue;
            // The key runs up to the first '=' and the value is everything after it, so a value
            // may contain '='; a pair without '=' makes indexOf return -1 and substring throw.
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (key.equals("item")) {
                putItem(intent, value);
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        // setup() takes the activity through create, start, resume and visible before any looper
        // time is played.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Three seconds of play by default; idle first waits about two seconds of real time for
        // network answers.
        idle(Integer.parseInt(System.getProperty("seconds", "3")));
        String tap = System.getProperty("tap");
        if (tap != null) {
            // tap is a resource id name looked up in the app's package; an unknown name gives id
            // 0, findViewById returns null and performClick throws. One more second then lets the
            // click's effects run.
            activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
            idle(1);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("SCREEN " + cls.getSimpleName() + "\n" + text);
        // The bitmap matches the laid-out decor view; at xhdpi, a density of 2, the 411 dp wide
        // screen is 822 px wide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name uses the simple class name, so running the same screen again overwrites its
        // screenshot; mkdirs creates target/ when it is absent.
        File out = new File("target/screen-" + cls.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("SCREENSHOT " + out.getPath());
    }

    /**
     * Puts the item under each extra name the app's screens read. position is the item's index
     * among its parent's children; it stays 0 when there is no parent or no match, and with
     * duplicate ids the last match wins.
     */
    private static void putItem(Intent intent, String id) {
        Menu menu = AppFeedManager.getItem(id);
        Menu parent = AppFeedManager.getParent(id);
        // Without a parent the list is empty; getMenus may also give null, which the loop
        // condition guards.
        ArrayList<Menu> list = parent == null ? new ArrayList<>() : AppFeedManager.getMenus(parent.getIdentifier());
        int position = 0;
        for (int i = 0; list != null && i < list.size(); i++) {
            if (id.equals(list.get(i).getIdentifier())) position = i;
        }
        intent.putExtra("menu", menu);
        intent.putExtra("identifier", id);
        intent.putExtra("parentId", id);
        intent.putExtra("list", list);
        intent.putExtra("bundle_data_list", menu);
        // Only the first subscription of the cached feed's TVOD tiers is passed, and only when the
        // tiers and their subscription list are present.
        TVOD tvod = CachingManager.getAppFeed().getTvod();
        if (tvod != null && tvod.getTiers() != null && tvod.getTiers().getSubscriptions() != null) {
            intent.putExtra("subscribe_data_list", tvod.getTiers().getSubscriptions().get(0));
        }
        intent.putExtra("position", position);
        // The list, item and position are also bundled under live_video_bundle for screens that
        // read them from a Bundle.
        Bundle live = new Bundle();
        live.putSerializable("menus", list);
        live.putSerializable("menu", menu);
        live.putInt("position", position);
        intent.putExtra("live_video_bundle", live);
    }

    /** Lets network answers arrive, then runs the given seconds of play time. */
    private static void idle(int seconds) throws InterruptedException {
        // end is fixed before the loop, so the condition turns true after two seconds of real
        // time, well inside idleUntil's ten-second cap.
        long end = System.currentTimeMillis() + 2000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        // play advances the looper clock in 250 ms steps; three seconds gives 12 steps.
        TestSupport.play(seconds);
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped with its whole subtree, so a hidden
     * container hides its children's text. Each non-empty TextView, buttons included, adds its
     * text on its own line in tree order.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> find(String name) throws ClassNotFoundException {
        // A name with a dot is taken as fully qualified; the cast is unchecked and does not verify
        // that the class is an Activity.
        if (name.contains(".")) return (Class<? extends Activity>) Class.forName(name);
        // The first package holding the class wins; when none does, the exception carries only the
        // name as given.
        for (String pkg : PACKAGES) {
            try {
                return (Class<? extends Activity>) Class.forName(pkg + name);
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }
}
