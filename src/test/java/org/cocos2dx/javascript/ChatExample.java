/*
 * Boots the app under Robolectric and replays a calls file against IMManager by reflection. start
 * builds the launcher activity with all its requested permissions granted, and IMManagerTest
 * reuses it. call turns one line into a method name and typed arguments. run sends each line that
 * is not a comment through call, echoing the line and any result, while ShadowLog prints every log
 * line to standard output.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.javascript.IM.IMManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part: starts the program as Android does and makes the game's JavaScript calls from
 * a calls file, one "Method arg …" a line (the last argument takes the rest of the line).
 * The answers to JavaScript show in the log under the tag JS.
 * mvn -q test -Dtest=ChatExample -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    /** Launches the manifest's launcher activity, with its permissions allowed as a player would. */
    public static AppActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Grants exactly the permissions the manifest requests, so permission checks pass unless a
        // test later denies one.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        // The launcher is loaded by class name, so the manifest must name AppActivity or a
        // subclass of it, or asSubclass throws ClassCastException.
        Class<?> activity = Class.forName(launch.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so onCreate and
        // IMManager.init have run by the time this returns.
        return (AppActivity) Robolectric.buildActivity(activity.asSubclass(AppActivity.class), launch).setup().get();
    }

    /** Calls IMManager's public static method of that name, as jsb.reflection.callStaticMethod does. */
    public static Object call(String line) throws Exception {
        String name = line.split(" ")[0];
        // The first public method with that name is used, whatever its number of parameters.
        for (Method method : IMManager.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name)) {
                // The split limit of parameters plus one keeps the rest of the line, spaces
                // included, in the last word: "sendSingleMessage sam hi there" with two String
                // parameters gives [sendSingleMessage, sam, hi there].
                String[] words = line.split(" ", types.length + 1);
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = words[i + 1];
                    // int and long parameters are parsed, and a non-number throws
                    // NumberFormatException; every other type gets the raw String; a line with too
                    // few words throws ArrayIndexOutOfBoundsException at words[i + 1].
                    args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == long.class ? (Object) Long.valueOf(word) : word;
                }
                // The receiver is null because the methods are static; an exception thrown inside
                // comes back wrapped in InvocationTargetException.
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void run() throws Exception {
        // Routes every Log call, the JS answers included, to standard output.
        ShadowLog.stream = System.out;
        // the device's speaker: every voice file plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        start();
        // The path is relative to the working directory unless -Dcalls names another.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            // startsWith is checked before trim, so an indented # line is not taken as a comment
            // and is run as a call.
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                Object result = call(line.trim());
                // invoke returns null for void methods, so only calls that return a value print an
                // "=" line.
                if (result != null) {
                    System.out.println("= " + result);
                }
            }
        }
    }
}
