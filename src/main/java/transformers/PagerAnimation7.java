package transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stack: the leaving page slides off and uncovers the next one lying beneath.
 */
public class PagerAnimation7 implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Pages on the right are held in place, so they wait under the current page.
        page.setTranslationX(position > 0f ? -page.getWidth() * position : 0f);
    }
}
