package transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Cube: pages turn as the faces of a cube.
 */
public class PagerAnimation4 implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
