package com.activity.defense;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TestPlatform;
import com.smartdefense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host of the start command (README): it starts the launcher against the platform named in
 * the settings, waits for the device list, prints its rows and writes the window to
 * target/main-screen.png. Not a test; surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainStart {

    @Test
    public void start() throws Exception {
        MaMainActivity activity = Robolectric.buildActivity(MaMainActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_devices);
        TestPlatform.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            System.out.println("row " + i + ": " + ((TextView) row.findViewById(R.id.tv_name)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.tv_id)).getText());
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to target/main-screen.png");
    }
}
