/*
 * Hosts a native game engine inside an Android activity. Lifecycle callbacks pass the files path,
 * the asset manager and the pause and stop state to native code, and the renderer callbacks call
 * androidinit on the first frame and androidnativeloop on each later one. Optional modules are
 * found by class name and built in onCreate. After that, native code sends them string commands
 * through CallExtension and gets string replies such as "OK", "YES", "NO" or "0". Key presses
 * reach native code at once on key-down, and their characters are queued and delivered later by
 * onDrawFrame. Settings come from a manifest meta-data entry, decoded into a key/value table
 * before any module reads it.
 */
package com.allatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class JNexusInterface extends Activity implements GLRenderer {

	/**
	 * Static and shared by every instance. onPause sets it and onResume clears it, and SwapBuffers
	 * does nothing while it is true.
	 */
	public static boolean paused = false;
	static boolean popupShowing = false;
	/**
	 * Set only in onCreate, from the build-configuration module's "DebugMode" reply. It turns on
	 * log output, popups, surface debug flags and keep-screen-on, and it turns off vibration.
	 */
	public static boolean debugMode = false;
	/**
	 * Counts frames in the current window. onDrawFrame resets it to 0 once 1000 ms have passed
	 * since lastSampleTime.
	 */
	private long frameCount;
	private long lastSampleTime;
	private long currentTime;

	static {
		System.loadLibrary("native-activity");
	}

	AdBridge adManager;
	GameCenterManager gameCenterManager;
	ExtensionManager flurryManager;
	ExtensionManager zubhiumManager;
	ExtensionManager tapjoyManager;
	ExtensionManager googleIapManager;
	ExtensionManager iMediaManager;
	ExtensionManager mobclixManager;
	ExtensionManager crittercismManager;
	JNexusSurfaceView surfaceView;
	public ViewGroup rootLayout;
	AssetManager assetManager;
	/**
	 * Filled by loadConfig. It stays null if decoding fails before the table is made, and
	 * readConfig then returns "".
	 */
	private Hashtable config;
	/**
	 * Wrapped as a synchronized list in onCreate. onKeyDown adds to it and onDrawFrame drains it.
	 */
	private List pendingKeyEvents;
	/**
	 * Set by onKeyDown and cleared at the end of each frame after init. While it is true, the
	 * queue is not drained, so characters typed during a frame go out on the frame after.
	 */
	private boolean keyInputPending;
	/**
	 * Last keyguard restricted-input state seen, so userpresent is called only when that state
	 * changes.
	 */
	private boolean keyguardLocked = false;
	/**
	 * Cleared when the native loop reports it is done. onDrawFrame then returns at once on every
	 * later call.
	 */
	private boolean running = true;

	/**
	 * Codes 0 to 4 passed to androidsetscreentype. onCreate maps the platform screen size onto
	 * them.
	 */
	final int screenSizeDefault;
	final int screenSizeSmall;
	final int screenSizeNormal;
	final int screenSizeLarge;
	final int screenSizeXLarge;

	/**
	 * False until the first frame has called androidinit. After that, frames run the native loop
	 * and surface size changes are forwarded.
	 */
	private boolean initialized = false;
	/**
	 * Used by androidinit if the first frame comes before onSurfaceChanged has stored the real
	 * size.
	 */
	private int surfaceWidth = 800;
	private int surfaceHeight = 480;

	public JNexusInterface() {
		screenSizeDefault = 0;
		screenSizeSmall = 1;
		screenSizeNormal = 2;
		screenSizeLarge = 3;
		screenSizeXLarge = 4;
	}

	/**
	 * Reads the "com.allatia.config" meta-data string, turns each letter 13 places round the
	 * alphabet, Base64-decodes the result and splits it on ';' into key=value pairs. For example,
	 * decoded text "a=1;b=2" gives {a:1, b:2}. An entry with no '=' is skipped. A value holding
	 * '=' keeps only the text before its second '='. A repeated key keeps its last value. If the
	 * meta-data is missing, the outer catch leaves config unchanged.
	 */
	private void loadConfig() {
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					this.getComponentName().getPackageName(),
					PackageManager.GET_META_DATA);
			String ec = (String) ai.metaData.get("com.allatia.config");

			StringBuilder r = new StringBuilder();
			for (int i = 0; i < ec.length(); i++) {
				int c = (int) ec.charAt(i);
				// The same 13-place turn undoes itself. For example, 'a' (97) + 13 gives 'n', and
				// 'n' - 13 gives 'a' back. Characters that are not letters, such as digits, '+',
				// '/' and '=', pass through unchanged.
				if (c >= 'a' && c <= 'm')
					c += 13;
				else if (c >= 'n' && c <= 'z')
					c -= 13;
				else if (c >= 'A' && c <= 'M')
					c += 13;
				else if (c >= 'N' && c <= 'Z')
					c -= 13;
				r.append((char) c);
			}

			// Flag 0 is Base64.DEFAULT. Text that is not valid Base64 throws and lands in the
			// outer catch.
			byte[] d = Base64.decode(r.toString(), 0);
			// Decodes with the platform default charset.
			String s = new String(d);
			String[] lines = s.split(";");
			config = new Hashtable();
			for (String keyvalue : lines) {
				try {
					// clean up the datastring
					keyvalue = keyvalue.replace("\n", "");
					keyvalue = keyvalue.replace("\r", "");
					String[] kv = keyvalue.split("=");
					// With no '=' in the entry, kv[1] throws ArrayIndexOutOfBoundsException, and
					// the inner catch skips only that entry.
					config.put(kv[0], kv[1]);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			log("Config) = ''");
		}
	}

	/**
	 * Sends a device-info event once, then records that in the "tentonslogging" preferences. The
	 * flag is set even when no LogEvent handler is loaded, so the event is not sent again.
	 * onSurfaceChanged passes the longer side first, so a 480x800 portrait surface logs
	 * "Resolution,800x480,Model,...,API_LEVEL,<sdk>".
	 */
	private void logDeviceInfo(int x, int y) {
		SharedPreferences settings = this.getSharedPreferences(
				"tentonslogging", Context.MODE_PRIVATE);
		boolean logged = settings.getBoolean("logsystempropertiesonce", false);
		if (!logged) {
			String params = "Resolution," + x + "x" + y + ","
					+ "Model,"
					+ android.os.Build.MODEL
			+ "," + "API_LEVEL,"
			+ android.os.Build.VERSION.SDK_INT;
			CallExtension(this, "LogEvent", "DEVICE_INFO_ONCE," + params);

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("logsystempropertiesonce", true);
			editor.commit();
		}
	}

	/**
	 * Prints to standard output only in debug mode. In release mode every log call does nothing.
	 */
	public static void log(String msg) {
		if (!debugMode)
			return;

		System.out.println(msg);
	}

	/**
	 * Called once, from the first frame onDrawFrame handles, with the size stored by
	 * onSurfaceChanged or the 800x480 default.
	 */
	private static native void androidinit(JNexusInterface javainterface,
			int width, int height);

	/**
	 * Returns false when the game wants to end. onDrawFrame then stops the loop and posts
	 * JNexusDetachTask to the UI thread.
	 */
	private static native boolean androidnativeloop(
			JNexusInterface javainterface);

	private static native void androidsetpath(String path);

	/**
	 * onKeyDown calls it with the literal 1, and a result of 1 marks the key handled. The queue
	 * drain calls it with KeyEvent.ACTION_MULTIPLE.
	 */
	private static native int androidkeyinput(int keyCode, int keyAction);

	private static native int androidcharinput(int charCode, int keyCode);

	/**
	 * Gets true when the keyguard is not limiting input.
	 */
	private static native void userpresent(boolean value);

	private static native void androidsetscreentype(int type);

	private static native void androidsurfacechanged(int width, int height);

	/**
	 * Builds an optional module by name with its no-argument constructor. It returns null if the
	 * class is absent or construction throws, so callers must check for null. A cast to the wrong
	 * type at the caller would still throw ClassCastException.
	 */
	public static Object createInstance(String itemname) {
		try {
			Class<?> managerClass = Class.forName(itemname);
			return managerClass.newInstance();
		} catch (ClassNotFoundException e) {
			// Class not found!
		} catch (Exception e) {
		}
		// return null if it does not be found
		return null;
	}

	/**
	 * Tries two game-service classes in order and keeps the first one that builds, then reads that
	 * provider's config keys. It runs from onCreate and again on each "GameCenter" command, so a
	 * missing provider is looked up again each time.
	 */
	private void initGameCenter() {
		if (gameCenterManager == null) {
			gameCenterManager = (GameCenterManager) createInstance("com.allatia.OpenfeintManager");
			if (gameCenterManager != null) {
				readConfig("openfeint.productkey");
				readConfig("openfeint.secretkey");
				readConfig("openfeint.gamename");
				readConfigInt("openfeint.appid");
			}
		}
		if (gameCenterManager == null) {
			gameCenterManager = (GameCenterManager) createInstance("com.allatia.OppoManager");
			if (gameCenterManager != null) {
				readConfig("oppo.productkey");
				readConfig("oppo.secretkey");
				readConfig("oppo.gamename");
				readConfigInt("oppo.appid");
			}
		}
	}

	/**
	 * Not one dispatch chain but several blocks in a row. A name can pass through the general
	 * block, the IAP block, both "ADS_" forwarders, the ad-manager block and the system-intent
	 * block before reaching the final "0". For example, "ADS_SHOW_AD" goes to both forwarders,
	 * ignoring their replies, and then returns "OK" from the ad manager. Names are matched exactly
	 * and are case-sensitive.
	 */
	public String CallExtension(Object caller, String functionName,
			String stringValue) {
		log("Extension Call: " + functionName + "(" + stringValue + ")");
		// With no LogEvent handler loaded, the call falls through and returns "0".
		if (functionName.compareTo("LogEvent") == 0 && flurryManager != null) {
			return flurryManager.CallExtension(this, functionName, stringValue);
		} else if (functionName.compareTo("ANDROID_POPUP") == 0) {
			try {
				// Expects "anything;message" and shows only the second field. For example,
				// "x;Hello" shows "Hello". Without a ';' the index throws, the error is logged,
				// and the call ends with "0".
				String[] data = stringValue.split(";");
				final String dialogMessage = data[1];
				runOnUiThread(new JNexusWarningTask(this, dialogMessage));
			} catch (Exception e) {
				log("ANDROID_POP: " + e.getMessage());
			}
		} else if (functionName.compareTo("BeginKeyboardInput") == 0) {
			setKeyboardVisible(true);
			return "OK";
		} else if (functionName.compareTo("EndKeyboardInput") == 0) {
			setKeyboardVisible(false);
			return "OK";
		} else if (functionName.compareTo("GameCenter") == 0) {
			log("GameCenter is");
			initGameCenter();
			if (gameCenterManager == null) {
				log("Null");
				return "0";
			} else {
				log("Available");
			}

			// gameCenterManager is known to be non-null here, so this returns the provider's
			// status.
			return gameCenterManager != null ? gameCenterManager.getStatus() : "0";
		} else if (functionName.compareTo("IPHONE_Vibration") == 0) {
			// Vibrates for 400 ms only outside debug mode. Any failure is ignored.
			if (!debugMode) {
				try {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					if (v != null)
						v.vibrate(400);
				} catch (Exception ex) {
				}
			}
		}
		// The five IAP commands go to the first of two managers that is loaded. The one checked
		// first wins whenever both are present.
		if ((googleIapManager != null)
				&& (functionName.compareTo("IAP_RequestItemData") == 0
				|| functionName.compareTo("IAP_IsAvailable") == 0
				|| functionName.compareTo("IAP_IsOffersSupported") == 0
				|| functionName.compareTo("IAP_OpenOffers") == 0 || functionName
				.compareTo("IAP_PurchaseItem") == 0)) {
				return googleIapManager.CallExtension(this,
						functionName, stringValue);
		} else if ((tapjoyManager != null)
				&& (functionName.compareTo("IAP_RequestItemData") == 0
				|| functionName.compareTo("IAP_IsAvailable") == 0
				|| functionName.compareTo("IAP_IsOffersSupported") == 0
				|| functionName.compareTo("IAP_OpenOffers") == 0 || functionName
				.compareTo("IAP_PurchaseItem") == 0)) {
				return tapjoyManager.CallExtension(this,
						functionName, stringValue);
		} else if (iMediaManager != null && functionName.startsWith("ADS_")) {
			iMediaManager.CallExtension(this, functionName, stringValue);
		}
		if (mobclixManager != null && functionName.startsWith("ADS_")) {
			mobclixManager.CallExtension(this, functionName, stringValue);
		}
		if (adManager != null) {
			if (functionName.compareTo("ADS_USER_DISPLAYING_FULLSCREEN") == 0) {
				boolean result = adManager.isFullScreenShowing();
				return result ? "YES" : "NO";
			} else if (functionName.compareTo("ADS_REQUEST_AD") == 0) {
				// Returns the new ad's index as text. The index-based commands below expect that
				// number as stringValue.
				return Integer.toString(adManager.createAd(stringValue));
			} else if (functionName.compareTo("ADS_IS_AD_FULLSCREEN") == 0) {
				// Returns "0" if the index does not parse, otherwise "YES" or "NO".
				// ADS_IS_AD_READY, by contrast, answers "OK" or "NO".
				String result = "0";
				try {
					int index = Integer.parseInt(stringValue);
					result = adManager.isFullScreenAd(index) ? "YES" : "NO";
					return result;
				} catch (Exception ex) {
					return result;
				}
			} else if (functionName.compareTo("ADS_IS_ADVIEW_ANIMATING") == 0) {
				String result = "0";
				try {
					int index = Integer.parseInt(stringValue);
					result = adManager.isVisible(index) ? "YES" : "NO";
					return result;
				} catch (Exception ex) {
					return result;
				}
			} else if (functionName.compareTo("ADS_IS_AD_READY") == 0) {
				try {
					int index = Integer.parseInt(stringValue);
					if (adManager.isReady(index))
						return "OK";
					else
						return "NO";
				} catch (Exception ex) {
					String result = "ADS_IS_AD_READY \n"
							+ "parameters=" + stringValue + "\n"
							+ "Exception=" + ex.getMessage();
					log("Excepion at " + result);
					return "NO";
				}				
			} else if (functionName.compareTo("ADS_REQUEST_NEW_AD") == 0) {
				String result = "0";
				// A value that is not an integer throws NumberFormatException out of
				// CallExtension, because nothing here catches it.
				int options = Integer.parseInt(stringValue);
				return result;
			} else if (functionName.compareTo("ADS_SET_AD_POSITION") == 0) {
				// "3,top" calls positionAd(3, "top"), and "3,0.5,0.25" calls moveAd(3, 0.5f,
				// 0.25f). Any other field count is ignored but still returns "OK". A bad number
				// throws out of CallExtension.
				String[] args = stringValue.split(",");
				if (args.length == 2)
					adManager.positionAd(Integer.parseInt(args[0]), args[1]);
				if (args.length == 3)
					adManager.moveAd(Integer.parseInt(args[0]), Float.parseFloat(args[1]), Float.parseFloat(args[2]));

				return "OK";
			} else if (functionName.compareTo("ADS_SHOW_AD") == 0) {
				// A value that does not parse throws out of CallExtension.
				int adIndex = Integer.parseInt(stringValue);
				adManager.showAd(adIndex);

				return "OK";
			} else if (functionName.compareTo("ADS_DISMISS_AD") == 0) {
				// Hides every ad, whatever stringValue holds.
				adManager.hideAllAds();

				return "OK";
			}
		}
		if (functionName.compareTo("Share") == 0) {
			try {
				// Expects "chooserTitle;subject;text". Fewer fields throw and are ignored, and the
				// call returns "0".
				String s[] = stringValue.split(";");
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, s[1]);
				i.putExtra(android.content.Intent.EXTRA_TEXT, s[2]);
				startActivity(Intent.createChooser(i, s[0]));
			} catch (Exception ex) {
			}
		} else if (functionName.compareTo("OpenURL") == 0) {
			try {
				// Any URI scheme is passed to ACTION_VIEW. If no activity can take it, the error
				// is logged and "0" is returned.
				Uri url = Uri.parse(stringValue);
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				startActivity(intent);
				return "OK";
			} catch (Exception ex) {
				log("Error:" + ex.getMessage() + " value: "
						+ stringValue);
			}
		} else if (functionName.compareTo("ComposeMail") == 0) {
			// Expects "mailto:x?subject=Hi&body=Yo", which gives to "x", subject "Hi" (up to the
			// next '&') and body "Yo"; a missing part is empty. Any other scheme leaves the
			// recipient empty.
			String[] uriString = stringValue.split(":");
			// A value with no ':' returns "0" and starts no intent.
			if (uriString.length < 2)
				return "0";

			int query = stringValue.indexOf('?');
			String to = (uriString[0].toLowerCase().compareTo("mailto") == 0) ? stringValue
					.substring(stringValue.indexOf(':') + 1, query < 0 ? stringValue
							.length() : query) : "";

					int subjectStart = stringValue.indexOf("subject=");
					// When "subject=" is absent, subjectStart is -1, but subject is "" anyway, so
					// this lookup does not matter.
					int subjectEnd = stringValue.indexOf('&', subjectStart);
					String subject = subjectStart < 0 ? "" : stringValue.substring(subjectStart + 8,
							subjectEnd < 0 ? stringValue.length() : subjectEnd);
					// The body runs to the end of the string. For example,
					// "mailto:a?body=x&subject=y" gives body "x&subject=y" and subject "y".
					int bodyStart = stringValue.indexOf("body=");
					String body = bodyStart < 0 ? "" : stringValue.substring(
							bodyStart + 5);

					Intent intent = new Intent(
							android.content.Intent.ACTION_SEND);
					intent.setType("text/html");
					intent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { to });
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

					// A body holding "<html>" is converted to styled text with Html.fromHtml. Any
					// other body is sent as plain text.
					if (body.contains("<html>"))
						intent.putExtra(android.content.Intent.EXTRA_TEXT, Html
								.fromHtml(body));
					else
						intent.putExtra(android.content.Intent.EXTRA_TEXT, body);

					Intent mailer = Intent.createChooser(intent,
							"Choose your email program");
					if (mailer != null) {
						startActivity(mailer);
					}
		} else if (functionName.compareTo("NEXUS_END") == 0) {
			// Kills this process at once, so the return below is never reached.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		return "0";
	}

	/**
	 * Skipped while the activity is paused, so no buffer swap runs against a surface view that has
	 * been paused.
	 */
	public void SwapBuffers() {
		if (paused)
			return;

		this.surfaceView.swapBuffers();
	}

	/**
	 * Shows a popup only in debug mode and only while no other popup is showing. popupShowing is
	 * set here and cleared by the popup's OK button, through showMessage(false).
	 */
	public final void showPopup(String title, String message) {
		try {
			if (debugMode && popupShowing == false) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setPositiveButton("OK", new JNexusCloseListener(this));
				alert.setTitle(title);
				alert.setMessage(message);
				AlertDialog alertDialog = alert.create();
				popupShowing = true;
				alertDialog.show();
			}
		} catch (Exception ex) {
			log("ShowPopup: " + ex.getMessage());
		}
	}

	/**
	 * Records whether a popup is showing; the popup's OK button clears it.
	 */
	static void showMessage(boolean showing) {
		popupShowing = showing;
	}

	/**
	 * Each frame runs in this order: reset the one-second frame window, check the keyguard, clear
	 * the buffers, then either call native init (first frame only) or run the native loop and
	 * drain queued key characters.
	 */
	@Override
	public final void onDrawFrame(GL10 gl) {
		if (!this.running)
			return;

		// Calculate FPS
		currentTime = SystemClock.elapsedRealtime();
		if (currentTime - lastSampleTime >= 1000) {
			frameCount = 0;
			lastSampleTime = currentTime;
		}

		// Polled every frame. On the first frame, keyguardLocked starts false, so
		// userpresent(false) is sent only if the device starts locked.
		KeyguardManager manager = (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
		boolean restricted = manager.inKeyguardRestrictedInputMode( );
		if (keyguardLocked != restricted) {
			keyguardLocked = restricted;
			JNexusInterface.userpresent(!restricted);
		}

		// Clear Screen
		if (gl != null) {
			gl.glColorMask(true, true, true, true);
			gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			gl.glClearDepthf(1.0f);
			gl.glClear((GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT));
		}

		// The first frame only initializes. The native loop first runs on the next frame.
		if (!initialized) {
			log("* * * * * androidinit(" + surfaceWidth + ", "
					+ surfaceHeight + ")");
			JNexusInterface.androidinit(this, surfaceWidth, surfaceHeight);
			initialized = true;
		} else {
			// Process native loop
			if (!androidnativeloop(this)) {
				running = false;
				runOnUiThread(new JNexusDetachTask(this));
			}

			// Process pending key events, ensure they are sent in the correct
			// order
			while (pendingKeyEvents.size() > 0 && !keyInputPending) {
				KeyEvent event = (KeyEvent) pendingKeyEvents.get(0);
				androidkeyinput(event.getKeyCode(), KeyEvent.ACTION_MULTIPLE);
				androidcharinput(event.getUnicodeChar(), event.getKeyCode());
				pendingKeyEvents.remove(0);
			}

			// Cleared here so that events added during this frame are drained on the next one.
			keyInputPending = false;
		}
		frameCount++;
	}

	/**
	 * Stores the size before any early return, because androidinit on the first frame reads it.
	 * Before init, the size is only stored. After init, it is also forwarded through
	 * androidsurfacechanged.
	 */
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		log("JNexus.onSurfaceChanged() " + width + "x" + height);

		surfaceWidth = width;
		surfaceHeight = height;

		if (width > height) {
			logDeviceInfo(width, height);
		} else {
			logDeviceInfo(height, width);
		}

		// With no GL object, the size is still stored and device info still logged, but native
		// code is not told about the change.
		if (gl == null)
			return;

		// Clear Screen
		if (gl != null) {
			gl.glColorMask(true, true, true, true);
			gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			gl.glClearDepthf(1.0f);
			gl.glClear((GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT));

			if (initialized) {
				androidsurfacechanged(width, height);
			}
		}
	}

	@Override
	public final void onSurfaceCreated(GL10 gl) {
		log("JNexus.onSurfaceCreated()");

		// Clear Screen
		if (gl != null) {
			gl.glColorMask(true, true, true, true);
			gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			gl.glClearDepthf(1.0f);
			gl.glClear((GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT));
		}
	}

	/**
	 * Returns "" when config is null or the key is missing. The NullPointerException from either
	 * case is caught.
	 */
	public final String readConfig(String key) {
		try {
			return config.get(key).toString();
		} catch (Exception e) {
			log("ReadConfig('" + key + "') = ''");
		}
		return "";
	}

	/**
	 * Reads raw manifest meta-data without decoding it. Any failure, including a missing key,
	 * returns "".
	 */
	private String readManifestString(String key) {
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					this.getComponentName().getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData.get(key).toString();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Returns 0 for a missing key, because readConfig gives "" and parseInt("") throws.
	 */
	private int readConfigInt(String key) {
		try {
			String number = readConfig(key);
			return Integer.parseInt(number);
		} catch (Exception e) {
			log("ReadConfig('" + key + "') = ''");
		}
		return 0;
	}

	/**
	 * Boolean.parseBoolean does not throw. It returns true only for "true" in any letter case, so
	 * a missing key gives false.
	 */
	private boolean readConfigBoolean(String key) {
		try {
			String bool = readConfig(key);
			return Boolean.parseBoolean(bool);
		} catch (Exception e) {
			log("ReadConfig('" + key + "') = ''");
		}
		return false;
	}

	/**
	 * The window's views get the event first. An event they leave unhandled goes through
	 * KeyEvent.dispatch to this activity's onKeyDown and onKeyUp, using the decor view's
	 * dispatcher state.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		this.onUserInteraction();
		Window win = getWindow();
		if (win.superDispatchKeyEvent(e)) {
			return true;
		}
		View decor = win.getDecorView();
		return e.dispatch(this, decor != null ? decor.getKeyDispatcherState()
				: null, this);
	}

	/**
	 * The order here matters. Debug mode is set first so that log output works, the native path is
	 * set next, the key queue exists before any key can arrive, and config is loaded before
	 * AppRater and the game service read it. rootLayout must also exist before the ad managers are
	 * given it. Modules built before super.onCreate cannot use the content view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ExtensionManager buildConfiguration = (ExtensionManager)JNexusInterface.createInstance("com.allatia.BuildConfiguration");
		if (buildConfiguration != null) {
			String value = buildConfiguration.CallExtension(null, "DebugMode", "");
			// Matches "True" in any letter case. Without the build-configuration module, debug
			// mode and the surface log flags keep their defaults.
			if (value.compareToIgnoreCase("True") == 0) {
				JNexusInterface.debugMode = true;
			}
			
			JNexusSurfaceView.debugLog = JNexusInterface.debugMode;
			JNexusSurfaceView.debugLogThreads = JNexusInterface.debugMode;
			JNexusSurfaceView.debugLogPauseResume = JNexusInterface.debugMode;
			JNexusSurfaceView.debugLogSurface = JNexusInterface.debugMode;
			// Renderer and per-frame logging stay off even in debug mode.
			JNexusSurfaceView.debugLogRenderer = false;
			JNexusSurfaceView.debugLogDrawFrame = false;
			JNexusSurfaceView.debugLogEgl = JNexusInterface.debugMode;
		}
		
		log("JNexus.onCreate()");

		// Pass the files directory to native code
		String commonFilesPath = getFilesDir().getAbsolutePath();
		log("Abspath is " + commonFilesPath);
		JNexusInterface.androidsetpath(commonFilesPath);

		pendingKeyEvents = Collections.synchronizedList(new ArrayList());
		keyInputPending = false;

		loadConfig();

		iMediaManager = (ExtensionManager)JNexusInterface
				.createInstance("com.allatia.IMediaAdManager");
		if (iMediaManager != null) {
			iMediaManager.initialize(this);
		} else {
			log("iMedia not present");
		}

		mobclixManager = (ExtensionManager)JNexusInterface
				.createInstance("com.allatia.MobclixManager");
		if (mobclixManager != null) {
			mobclixManager.initialize(this);
		}
		googleIapManager = (ExtensionManager)JNexusInterface
				.createInstance("com.allatia.GoogleIAPManager");
		if (googleIapManager != null) {
			googleIapManager.initialize(this);
		} else {
			log("googleIAP not present");
		}

		JNexusInterface.createInstance("com.allatia.Licensing");

		crittercismManager = (ExtensionManager)JNexusInterface
				.createInstance("com.allatia.CrittercismManager");
		if (crittercismManager != null) {
			crittercismManager.initialize(this);
		}

		zubhiumManager = (ExtensionManager)JNexusInterface
				.createInstance("com.allatia.ZubhiumManager");
		if (zubhiumManager != null) {
			zubhiumManager.initialize(this);
		}

		ExtensionManager appscribeManager = (ExtensionManager)JNexusInterface.createInstance("com.allatia.AppscribeManager");			
		if (appscribeManager != null) {
			appscribeManager.initialize(this);
			String appscribeAuthResponse = appscribeManager.CallExtension(null, "", "");
			// Case-sensitive: any reply other than exactly "TRUE" kills the process before the
			// window is set up.
			boolean isAuthorized = ( 0 == appscribeAuthResponse.compareTo("TRUE") );
			if (!isAuthorized) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		

		this.flurryManager = (ExtensionManager)JNexusInterface
		.createInstance("com.allatia.FlurryManager");

		rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);
		this.tapjoyManager = (ExtensionManager)JNexusInterface.createInstance("com.allatia.TapjoyManager");
		if (tapjoyManager != null) {
			tapjoyManager.initialize(this);
		}
		try {
			
			log("Starting AppRater");
			if(readConfigBoolean("apprater.enabled")) {
				log("AppRater is enabled");
				AppRater.onAppLaunched(this,
						readConfigInt("apprater.daysuntilprompt"),
						readConfigInt("apprater.launchesuntilprompt")
				);
			}
		} catch (Exception ex) {
			log("AppRater error: " + ex.getMessage());
		}
		
		initGameCenter();

		// The first ad manager is tried only when the manifest holds a non-empty application ID
		// for it. If the class is absent, createInstance returns null, init throws
		// NullPointerException, and the catch resets adManager so the fallback below is tried.
		if (readManifestString("com.mobclix.APPLICATION_ID").length() > 0
				&& adManager == null) {
			try {
				adManager = (AdBridge) createInstance("com.allatia.MobclixAdManager");
				adManager.init(this, rootLayout);
				adManager.onCreate(this);
				log("Mobclix Loaded");
			} catch (Exception e) {
				log("Mobclix failed:" + e.getMessage());
				adManager = null;
			}
		}

		if (adManager == null) {
			try {
				// Fallback ad manager. If it is also absent, adManager stays null and
				// CallExtension skips its ad commands.
				adManager = (AdBridge) createInstance("com.allatia.CaseeAdManager");
				adManager.init(this, rootLayout);
				adManager.onCreate(this);
				log("CaseeAd Loaded");
			} catch (Exception e) {
				log("CaseeAd failed:" + e.getMessage());
				adManager = null;
			}
		}

		// Set screen info
		int screenSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Maps the platform size to this class's codes. For example, SCREENLAYOUT_SIZE_LARGE gives
		// 3, and an undefined size gives 0.
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			screenSize = screenSizeXLarge;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			screenSize = screenSizeLarge;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			screenSize = screenSizeNormal;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			screenSize = screenSizeSmall;
		} else {
			screenSize = screenSizeDefault;
		}

		// Set Parameters
		JNexusInterface.androidsetscreentype(screenSize);
	}

	/**
	 * Builds dialogs 1 (warning), 2 (license) and 3 (yes/no). onPrepareDialog refills the text of
	 * 1 and 3 each time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case 1:
			// Warning dialog
			dialog = new AlertDialog.Builder(this).setTitle("NEXUS WARNING")
					.setMessage(args.getString("Message")).create();
			break;
		case 2:
			// License dialog
			log("onCreateDialog(" + id + ")");
			// Only "LicenseFailed" builds the buy-or-quit dialog, and cancelling it goes to
			// JNexusExitOnCancelListener.
			String dialog_type = args.getString("Dialog_type");
			if (dialog_type.compareTo("LicenseFailed") == 0) {
				dialog = new AlertDialog.Builder(this)
				.setTitle("License verification failed")
				.setMessage(
				"This copy did not pass the license verification. "
				+ "Would you like to purchase this game?")
				.setPositiveButton("Buy now", new BuyNowListener(
						this))
						.setNegativeButton("Quit", new JNexusExitListener(
								this))
								.setOnCancelListener(
										new JNexusExitOnCancelListener(this)).create();
			} else {
				// Dummy dialog
				dialog = super.onCreateDialog(id, args);
			}
			break;
		case 3:
			// Yes/No question dialog
			dialog = new AlertDialog.Builder(this)
			.setTitle("")
			.setMessage("")
			.setPositiveButton("Yes", new JNexusRetryListener(this))
			.setNegativeButton("No", new JNexusDismissListener(this))
			.setOnCancelListener(new JNexusCancelListener(this))
			.create();
			break;
		default:
			// Dummy dialog
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * Shuts down only the IAP and second ad-network modules. The others get no destroy call here.
	 */
	@Override
	protected void onDestroy() {
		log("JNexus.onDestroy()");
		if (googleIapManager != null) {
			googleIapManager.shutdown();
		}
		if (this.mobclixManager != null) {
			mobclixManager.shutdown();
		}	
		super.onDestroy();       	
	}

	/**
	 * Sends the key code to native code at once with action 1 and returns true only when native
	 * code answers 1. A false return leaves the key to the default handling. The event is also
	 * queued so that its character goes out from onDrawFrame.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		log("JNexus.onKeyDown()");	

		// Set before the event is queued, so the drain in onDrawFrame waits for a later frame.
		keyInputPending = true;

		// This one we need to send out immediately
		boolean result = androidkeyinput(keyCode, 1) == 1;

		// Store char events for send out in the game loop
		pendingKeyEvents.add(event);

		return result;
	}

	/**
	 * Returns false, so key-up is left to the default handling and is not sent to native code.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		log("JNexus.onKeyUp()");
		return false;
	}

	/**
	 * The static flag is set first so that SwapBuffers stops. Native code, the layout and the
	 * surface view are then paused before super.onPause, and the ad manager is told after it.
	 */
	@Override
	protected void onPause() {
		paused = true;
		log("JNexus.onPause()");
		setpaused(true);
		this.rootLayout.setVisibility(View.GONE);
		surfaceView.onPause();
		super.onPause();
		this.rootLayout.clearFocus();
		if (this.adManager != null) {
			this.adManager.onPause();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 1:
			// Warning dialog
			dialog.setTitle("NEXUS WARNING");
			((AlertDialog) dialog).setMessage(args.getString("Message"));
			break;
		case 2:
			// License dialog - Dummy
			break;
		case 3:
			// Yes/No question dialog
			dialog.setTitle(args.getString("Title"));
			((AlertDialog) dialog).setMessage(args.getString("Question"));
			break;
		}
	}

	/**
	 * Needs surfaceView, which onStart creates and the lifecycle always runs before onResume.
	 */
	@Override
	protected void onResume() {
		paused = false;
		log("JNexus.onResume()");
		setpaused(false);
		super.onResume();
		rootLayout.setVisibility(View.VISIBLE);
		surfaceView.onResume();

		// Tell AdManager we have been resumed
		if (this.adManager != null) {
			this.adManager.onResume();
		}
	}

	/**
	 * The surface view is created only once and kept across stop and start. The asset manager is
	 * handed to native code on every start.
	 */
	@Override
	public void onStart() {
		log("JNexus.onStart()");
		setstopped(false);
		super.onStart();

		if (surfaceView == null) {
			// Create SurfaceView
			surfaceView = new JNexusSurfaceView(this);
			if (debugMode)
				surfaceView.setDebugFlags(1);
			surfaceView.requestFocus();
			surfaceView.setWillNotDraw(false);

			surfaceView.setVisibility(View.VISIBLE);
			surfaceView.setKeepScreenOn(debugMode);
			rootLayout.addView(surfaceView);
		}

		if (googleIapManager != null) {
			googleIapManager.start(this);
		}
		if (this.mobclixManager != null) {
			this.mobclixManager.start(this);
		}
		if (this.flurryManager != null) {
			this.flurryManager.start(this);
		}
		assetManager = getAssets();
		JNexusInterface.setassetmanager(assetManager);
	}
	
	/**
	 * Stops the modules that onStart started, plus the ad manager and the offers manager.
	 */
	@Override
	public void onStop() {
		log("JNexus.onStop()");
		setstopped(true);
		super.onStop();
		if (googleIapManager != null) {
			googleIapManager.stop(this);
		}
		// Tell AdManager we have been stopped
		if (this.adManager != null) {
			this.adManager.onStop(this);
		}
		if (this.mobclixManager != null) {
			this.mobclixManager.stop(this);
		}
		if (this.flurryManager != null) {
			this.flurryManager.stop(this);
		}
		if (this.tapjoyManager != null) {
			this.tapjoyManager.stop(this);
		}
	}

	private static native void setpaused(boolean paused);

	private static native void setstopped(boolean stopped);

	private static native void setassetmanager(AssetManager assetMgr);
	
	/**
	 * Shows the keyboard with toggleSoftInput only when keyboardShown is false, and hides it
	 * through the surface view's window token only when keyboardShown is true. keyboardShown takes
	 * the requested value even if the input service is missing or the call throws.
	 */
	private void setKeyboardVisible(boolean value) {
		InputMethodManager imm = null;
		if (getSystemService(INPUT_METHOD_SERVICE) != null)
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);		
		if (imm != null) {
			try {
				if (value == true && keyboardShown == false) {
					imm.toggleSoftInput(0, 0);
				} else if (value == false && keyboardShown == true) {
					imm.hideSoftInputFromWindow(surfaceView.getWindowToken(), 0);
				}
			} catch (Exception ex) {
				log("JAVA COMMENT! Exception " + ex);
			}
		}
		keyboardShown = value;
	}
	/**
	 * Not read back from the input method, so it reflects only calls made through
	 * setKeyboardVisible.
	 */
	private boolean keyboardShown = false;
}
