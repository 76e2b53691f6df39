package it.xeo4.rilheva;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the chart that Frag2Grafico sends as PNG bytes (extra "BitmapImage") on the whole screen,
 * in a TouchImageView so it can be zoomed and moved.
 */
public class StoricoTuttoSchermo extends Activity {

	TouchImageView imStorico;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.storico_tutto_schermo);

		byte[] byteArray = getIntent().getByteArrayExtra("BitmapImage");
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

		imStorico = (TouchImageView) findViewById(R.id.imTuttoSchermo);
		imStorico.setImageBitmap(bitmap);
	}
}
