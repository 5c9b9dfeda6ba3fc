package com.prinerel.mes;

import android.app.Activity;

import com.prinerel.mes.ui.LoginActivity;
import com.prinerel.mes.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in Robolectric (its host here) against the running server: LoginActivity, the user
 * and password of -Duser and -Dpassword, 登录; saves target/start.png of the screen reached and
 * prints its texts. README: how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		LoginActivity login = AppDriver.splash();
		MainActivity main = AppDriver.login(login, System.getProperty("user", ""), System.getProperty("password", ""));
		Activity reached = main != null ? main : login;
		AppDriver.screenshot(reached, new File("target/start.png"));
		System.out.println("screen: " + reached.getClass().getSimpleName() + " " + AppDriver.texts(reached));
	}
}
