/*
 * Applies an app bar's vertical offset to a collapsing toolbar. It stores the offset in the
 * toolbar's c, shifts pinned and parallax children according to their collapse mode, and passes to
 * the toolbar's a.b the fraction of the expand range that the offset covers.
 */
package lornevia.theme;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;

public class ToolbarOffsetListener implements AppBarOffsetListener {
    final CollapsingToolbarLayout toolbar;

    public ToolbarOffsetListener(CollapsingToolbarLayout toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.toolbar.c = verticalOffset;
        final int insetTop = this.toolbar.d != null ? this.toolbar.d.b() : 0;

        for (int i = 0, z = this.toolbar.getChildCount(); i < z; i++) {
            final View child = this.toolbar.getChildAt(i);
            final CollapsingLayoutParams lp = (CollapsingLayoutParams) child.getLayoutParams();
            final OffsetHelper offsetHelper = CollapsingToolbarLayout.a(child);

            switch (lp.collapseMode) {
                // Pinned
                case 1:
                    offsetHelper.setOffset(fv.a(-verticalOffset, 0, this.toolbar.b(child)));
                    break;
                // Parallax
                case 2:
                    // Parallax moves the child against the offset, scaled by its multiplier: an
                    // offset of -100 with 0.5 gives 50. Children in any other mode keep their
                    // offset unchanged.
                    offsetHelper.setOffset(Math.round(-verticalOffset * lp.parallaxMultiplier));
                    break;
            }
        }

        this.toolbar.b();

        if (this.toolbar.b != null && insetTop > 0) {
            uc.c(this.toolbar);
        }

        // Fraction of the expand range covered by the offset
        final int expandRange = this.toolbar.getHeight() - uc.o(this.toolbar) - insetTop;
        this.toolbar.a.b((float) Math.abs(verticalOffset) / (float) expandRange);
    }
}
