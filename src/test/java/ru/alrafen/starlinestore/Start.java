/*
 * Manual run through JUnit: the entry system property selects the activity, and any value other
 * than scopes gives the launcher. Screens.open loads it against StandInServer, its texts are
 * printed to stdout, and a PNG named after the entry is written under target/. NATIVE graphics
 * mode makes drawing produce real pixels for that picture.
 */
package ru.alrafen.starlinestore;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ru.alrafen.in.ui.AgregateScopesActivity;
import ru.alrafen.starlinestore.ui.AlrafenActivity;

/**
 * The README's start command (not part of the test run): starts the stand-in server, opens one
 * entry of the app under Robolectric (-Dentry=launcher or scopes), prints the texts of its first
 * screen and saves a picture of it under target/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String entry = System.getProperty("entry", "launcher");
        Class<? extends Activity> entryClass = "scopes".equals(entry) ? AgregateScopesActivity.class : AlrafenActivity.class;
        Activity activity = Screens.open(entryClass);
        for (String text : Screens.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        // Relative path, resolved against the working directory of the test JVM.
        File picture = new File("target/" + entry + ".png");
        Screens.savePicture(activity, picture);
        System.out.println("picture: " + picture.getAbsolutePath());
    }
}
