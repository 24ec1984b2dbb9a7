package transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Accordion: pages fold in and out from their outer edge.
 */
public class PagerAnimation8 implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0f ? 0f : page.getWidth());
        page.setScaleX(position < 0f ? 1f + position : 1f - position);
    }
}
