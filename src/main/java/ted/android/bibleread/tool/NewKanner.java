/*
 * Auto-advancing image pager. setImagesRes installs a PagerAdapter that builds one ImageView per
 * page and starts the timer. The next Runnable moves one page forward and posts itself again, so
 * paging repeats until removeCallbacksAndMessages clears the Handler.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Intro banner: shows the given images one page at a time. The user can swipe, and a Handler
 * moves to the next page (back to the first after the last) every few seconds.
 */
public class NewKanner extends ViewPager {

    /**
     * Paging period in milliseconds.
     */
    private static final int DELAY = 3000;
    private Handler handler = new Handler();
    private int[] images = new int[0];

    private Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps past the last page: with 3 images, page 2 becomes (2 + 1) % 3 = 0.
            setCurrentItem((getCurrentItem() + 1) % images.length);
            handler.postDelayed(this, DELAY);
        }
    };

    public NewKanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImagesRes(int[] imagesRes) {
        images = imagesRes;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the ImageView that instantiateItem returns.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(images[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes a page the pager no longer keeps, so only pages near the current one
                // hold views.
                container.removeView((View) object);
            }
        });
        // Clears any earlier timer first; otherwise each call would add another loop and pages
        // would advance more than once per period.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(next, DELAY);
    }

    /**
     * Stops the automatic paging; called when the screen is destroyed.
     */
    public void removeCallbacksAndMessages() {
        handler.removeCallbacksAndMessages(null);
    }
}
