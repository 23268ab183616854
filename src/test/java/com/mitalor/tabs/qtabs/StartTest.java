package com.mitalor.tabs.qtabs;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashGoesOnToTheHomeMenu() throws Exception {
        MainActivity main = AppHost.launch(null);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(com.qtabs.tabs.qtabs.R.id.flContent);
        assertTrue(shown instanceof MainMenuFragment);
    }
}
