package it.xeo4.rilheva;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.RilhevaWebService;

/**
 * Base of the tests that reach the server: starts the stand-in web service on a free port, points
 * the SERVER setting at it and runs AsyncTasks' background work inline.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServer {

	protected int port;

	@Before
	public void avviaServer() throws Exception {
		port = RilhevaWebService.start(0);
		prefs().edit().putString("SERVER", "127.0.0.1:" + port).commit();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void fermaServer() {
		RilhevaWebService.stop();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MYPREFS", 0);
	}

	/** Logs in through the app's own client and keeps the token as LoginAsync does. */
	protected static String login(String utente, String password) {
		String token = new SynchroHelper(RuntimeEnvironment.getApplication()).LoginEx("DEMO", utente, password).getTokenGuid();
		prefs().edit().putString("TOKEN", token).putString("CODAZIENDA", "DEMO").putString("USERNAME", utente)
				.putString("PASSWORDSALVATA", password).commit();
		return token;
	}

	/** Runs what the background work posted to the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
