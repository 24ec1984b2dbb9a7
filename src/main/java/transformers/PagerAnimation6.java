package transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Rotate: pages swing about a point below their bottom edge.
 */
public class PagerAnimation6 implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight());
        page.setRotation(15f * position);
    }
}
