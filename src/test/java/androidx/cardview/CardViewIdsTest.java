/*
 * Checks under Robolectric that the CardView library's resource ids resolve to their expected
 * entry names, and that the Light style's background colour and the default corner radius still
 * reach a CardView.
 */
package androidx.cardview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import androidx.cardview.widget.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardViewIdsTest {

    @Test
    public void resourceTableKeepsTheShippedCardViewIds() {
        // Wrapping the application in the CardView.Light theme gives the lookups below, and the
        // CardView made at the end, that style's attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.CardView_Light);
        assertEquals("CardView.Light", context.getResources().getResourceEntryName(R.style.CardView_Light));
        assertEquals("cardview_light_background", context.getResources().getResourceEntryName(R.color.cardview_light_background));
        assertEquals("cardCornerRadius", context.getResources().getResourceEntryName(R.attr.cardCornerRadius));
        assertEquals("cardview_default_radius", context.getResources().getResourceEntryName(R.dimen.cardview_default_radius));

        // Read with no attribute set and CardView.Light as the default style, so the background
        // colour can only come from that style. If it were missing, the 0 fallback would fail the
        // comparison.
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.CardView, 0, R.style.CardView_Light);
        assertEquals(context.getResources().getColor(R.color.cardview_light_background, null),
                a.getColor(R.styleable.CardView_cardBackgroundColor, 0));
        // A TypedArray must be recycled once read.
        a.recycle();

        CardView card = new CardView(context);
        // A CardView built from the context alone should take the library's default radius; the
        // 0.01 delta allows for float rounding.
        assertEquals(context.getResources().getDimension(R.dimen.cardview_default_radius), card.getRadius(), 0.01f);
    }
}
