package it.xeo4.rilheva;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.RilhevaWebService;

/**
 * Starts the program here: the stand-in web service on 127.0.0.1 (port from -Dport, default any
 * free one) and the app's launcher activity under Robolectric, with the SERVER setting pointed at
 * the stand-in. Prints what the screen shows and saves it as target/rilheva-start.png.
 * Run: mvn -q test -Dtest=StartApp [-Dport=8080]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		int port = RilhevaWebService.start(Integer.getInteger("port", 0));
		System.out.println("Stand-in web service on http://127.0.0.1:" + port + "/rilhevaapp/datarequest.asmx");
		RuntimeEnvironment.getApplication().getSharedPreferences("MYPREFS", 0).edit()
				.putString("SERVER", "127.0.0.1:" + port).commit();
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		View root = a.getWindow().getDecorView();
		System.out.println("Screen " + a.getClass().getSimpleName() + ":");
		stampa(root);
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("target/rilheva-start.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/rilheva-start.png");
		RilhevaWebService.stop();
	}

	private static void stampa(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText()
					+ (((TextView) v).getHint() != null ? " (" + ((TextView) v).getHint() + ")" : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				stampa(((ViewGroup) v).getChildAt(i));
	}
}
