package com.soldazo.soldazo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartAndSignInTest extends AppTest {
    @Test
    public void withNoStoredSessionTheSplashLeadsToTheIntro() {
        SplashScreen splash = open(SplashScreen.class);
        assertEquals(IntroActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
