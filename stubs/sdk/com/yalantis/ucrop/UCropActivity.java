// Stand-in for uCrop's UCropActivity (com.github.yalantis:ucrop, not served): no cropping UI; it cuts the centre of the
// image to the requested aspect ratio, scales it down to the maximum size, writes it as JPEG to the output and
// finishes with the output URI (or UCrop.RESULT_ERROR).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) throw new IllegalArgumentException("cannot decode " + input);
            float ratioX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
            float ratioY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            int width = source.getWidth();
            int height = source.getHeight();
            // There is no cropping screen: the largest centred area of the ratio is cut, so 16:9
            // on 1000×1000 keeps width 1000 and height round(1000×9/16)=563.
            if (ratioX > 0 && ratioY > 0) {
                width = Math.min(width, Math.round(source.getHeight() * ratioX / ratioY));
                height = Math.min(height, Math.round(width * ratioY / ratioX));
            }
            float scale = 1f;
            int maxX = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
            int maxY = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
            if (maxX > 0 && maxY > 0) scale = Math.min(1f, Math.min((float) maxX / width, (float) maxY / height));
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            Bitmap result = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Only the output URI goes back, unlike uCrop, which also returns the crop's aspect
            // ratio, size and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
