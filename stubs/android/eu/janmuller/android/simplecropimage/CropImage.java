/*
 * Stand-in for the simplecropimage library's CropImage activity, which no registry serves. It
 * crops the picture at the "image-path" extra to the centre square of the "aspectX":"aspectY"
 * shape, scales it to "outputX" x "outputY", writes it back to the same path and returns that
 * path as "image-path".
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("image-path");
		try {
			Bitmap source = BitmapFactory.decodeFile(path);
			int aspectX = intent.getIntExtra("aspectX", 1), aspectY = intent.getIntExtra("aspectY", 1);
			int width = Math.min(source.getWidth(), source.getHeight() * aspectX / aspectY);
			int height = width * aspectY / aspectX;
			Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
					(source.getHeight() - height) / 2, width, height);
			if (intent.getBooleanExtra("scale", false)) {
				cropped = Bitmap.createScaledBitmap(cropped, intent.getIntExtra("outputX", width),
						intent.getIntExtra("outputY", height), true);
			}
			FileOutputStream out = new FileOutputStream(path);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
