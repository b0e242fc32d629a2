/*
 * Checks the splash activity's timing and the game activity's start-up. The splash shows one
 * drawable, swaps it after two seconds, and after two more opens MadDragon and finishes; back is
 * consumed meanwhile, and destroying it early keeps the launch from happening.
 */
package com.fentebex.maddragonmt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.fentebex.Cocos2dHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.peltevan.game.maddragon.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsStellaThenLogoThenOpensMadDragon() {
        ActivityController<StartImage> controller = Robolectric.buildActivity(StartImage.class).setup();
        StartImage splash = controller.get();
        ImageView bg = splash.findViewById(R.id.bg);
        assertEquals(R.drawable.stella, shadowOf(bg.getBackground()).getCreatedFromResId());
        // onKeyDown returns true for back, yet the splash stays open, so back is swallowed while
        // it runs.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        // idleFor advances the main looper's clock, firing the delayed swap without real waiting;
        // no activity has started yet.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.default_logo, shadowOf(bg.getBackground()).getCreatedFromResId());
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MadDragon.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashDestroyedEarlyOpensNothing() {
        ActivityController<StartImage> controller = Robolectric.buildActivity(StartImage.class).setup();
        controller.pause().stop().destroy();
        // Four seconds covers both delays, yet nothing is started, so the delayed launch does not
        // run once the splash is destroyed.
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void madDragonKeepsItsContextAndSetsUpTheHelper() {
        MadDragon game = Robolectric.buildActivity(MadDragon.class).setup().get();
        // After setup both the game's static getter and the helper return this same instance.
        assertSame(game, MadDragon.getContext());
        assertSame(game, Cocos2dHelper.getContext());
    }
}
