package com.allatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.allatia.store.BillingStandIn;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the game the way a device does, with Robolectric as Android: registers the stand-ins that
 * a device would have installed, launches JNexusInterface, gives its surface view the surface that
 * the window system would, lets frames run, then passes each engine command of the file named by
 * the system property "commands" (one "Name|value" a line) to CallExtension, as the engine does,
 * printing the reply and what the player would see. Not a test: run it with
 * mvn -q -Pstart test -Dcommands=src/start/commands.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The store's billing service, as the store's app would serve it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BillingStandIn.ACTION).setPackage(BillingStandIn.PACKAGE),
				new ComponentName(BillingStandIn.PACKAGE, "BillingService"), new BillingStandIn());
		ActivityController<JNexusInterface> controller = Robolectric.buildActivity(JNexusInterface.class).setup();
		JNexusInterface game = controller.get();
		SurfaceHolder holder = game.surfaceView.getHolder();
		game.surfaceView.surfaceCreated(holder);
		game.surfaceView.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] command = line.split("\\|", 2);
			String value = command.length > 1 ? command[1] : "";
			Dialog before = ShadowDialog.getLatestDialog();
			String reply = game.CallExtension(game, command[0], value);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(command[0] + "(" + value + ") -> " + reply);
			Dialog shown = ShadowDialog.getLatestDialog();
			if (shown != before && shown instanceof AlertDialog) {
				System.out.println("  dialog: " + shadowOf((AlertDialog) shown).getTitle() + ": "
						+ shadowOf((AlertDialog) shown).getMessage());
			}
			for (Intent started; (started = shadowOf(game).getNextStartedActivity()) != null;) {
				System.out.println("  activity started: " + started + " "
						+ (started.getExtras() != null ? started.getExtras() : ""));
			}
		}
		controller.pause().stop().destroy();
	}
}
