package transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Slide: the pager moves the pages side by side; each page keeps its plain look.
 */
public class PagerAnimation0 implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Resets what a page may carry over, so only the pager's own sliding shows.
        page.setTranslationX(0f);
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setRotation(0f);
        page.setRotationY(0f);
    }
}
