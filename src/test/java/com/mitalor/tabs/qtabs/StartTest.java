package com.mitalor.tabs.qtabs;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void splashGoesOnToTheHomeMenu() throws Exception {
        MainActivity main = launch();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(com.qtabs.tabs.qtabs.R.id.flContent);
        assertTrue(shown instanceof MainMenuFragment);
    }
}
