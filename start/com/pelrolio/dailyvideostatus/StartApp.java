package com.pelrolio.dailyvideostatus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app from its manifest (AppController, then the launcher activity) under
 * Robolectric against the stand-in server in stubs/, waits for the home list and prints what the
 * home screen shows. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_category);
        waitFor(() -> list.getChildCount() > 0);

        System.out.println("== " + app.getClass().getSimpleName() + " started " + home.getClass().getSimpleName());
        System.out.println("== title: " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("== category: " + ((TextView) list.getChildAt(i).findViewById(R.id.tv_category)).getText());
        }
    }
}
