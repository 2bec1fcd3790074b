/*
 * Shows one mipmap image, named by the intent's imageName extra, in a full-screen zoomable
 * PhotoView. onCreate resolves the name to a resource, decodes it, scales it so its shorter side
 * fits the screen, and shows it with a minimum zoom of a third.
 */
package ted.android.bibleread.read;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.MyTool;

public class ImageViewActivity extends AppCompatActivity{
    AppCompatActivity This = this;
    String imageName;
    @Override
    protected void onResume() {
        super.onResume();
        MyTool.changeOrientation(This);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTool.setFullScreen(This, R.layout.activity_image_view);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            imageName = bundle.getString("imageName");
        }
        // Resolves the name at run time among this package's mipmap resources.
        int resid = getResources().getIdentifier(imageName, "mipmap", this.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
        int picHeight = bitmap.getHeight();
        int picWidth = bitmap.getWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int disHeight, disWidth;

        // Portrait images fill the screen width, and landscape or square ones the screen height,
        // keeping the aspect ratio; the float cast stops the division from truncating early.
        // Example: a 1000x2000 image on a 1080-pixel-wide screen becomes 1080x2160.
        if(picHeight > picWidth){
            disWidth = dm.widthPixels;
            disHeight = (int) ((float) dm.widthPixels * picHeight / picWidth);
        }else{
            disHeight = dm.heightPixels;
            disWidth = (int) ((float) dm.heightPixels * picWidth / picHeight);
        }
        // The last argument turns off filtering while scaling.
        bitmap = Bitmap.createScaledBitmap(bitmap, disWidth, disHeight, false);
        PhotoView photoView = findViewById(R.id.photoView);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        photoView.setImageBitmap(bitmap);
        // Lets the user zoom out to a third of the fitted size.
        photoView.setMinimumScale((float)0.33);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
