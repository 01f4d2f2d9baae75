/*
 * Shows the current zone's intro as swipeable pages. onCreate reads the zone from zonesService and
 * builds a ViewPager whose SlideAdapter first copies the zone's four resource arrays into plain
 * arrays. It then adds the pager to the content view and marks the intro as shown. Every slide is
 * built in code rather than inflated. IntroActivityManager is the only way shown here to build the
 * Intent that opens this screen.
 */
package se.pridatro.market.v2.gui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.services.zones.Zone;

/**
 * The current zone's intro slides, one page each (image, title, description on the slide's hint
 * colour), swiped through; back leaves. Showing them marks the intro as shown for the zone.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zone zone = zonesService.getCurrentZone();
        ViewPager pager = new ViewPager(this);
        // A view without an id does not save its state, so this fixed id lets the pager keep its
        // current page when the activity is recreated.
        pager.setId(R.id.intro_pager);
        pager.setAdapter(new SlideAdapter(this, zone));
        ((ViewGroup) findViewById(R.id.content)).addView(pager,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This is marked as soon as the pager is set up, not when the last slide is seen, so
        // leaving after the first slide still counts as shown.
        zonesService.setIntroShownForZone(zone, true);
    }

    /**
     * Builds the Intent that opens the intro of the current zone.
     */
    public static class IntroActivityManager {

        public IntroActivityManager() {
        }

        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, IntroActivity.class);
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as an application or service context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }
    }

    /**
     * One page per entry of the zone's intro image array; the title, description and hint colour
     * arrays give the rest of the slide (entries may be missing).
     */
    private static class SlideAdapter extends PagerAdapter {
        private final Context context;
        private final int[] images;
        private final CharSequence[] titles;
        private final CharSequence[] descriptions;
        private final int[] colors;

        /**
         * Copies every value out of the TypedArrays up front so they can be recycled before any
         * page is built. The image array's length sets the page count: with 5 images and 3 titles,
         * pages 3 and 4 get a null title.
         */
        SlideAdapter(Context context, Zone zone) {
            this.context = context;
            TypedArray imageArray = context.getResources().obtainTypedArray(zone.getIntroSlideResource());
            TypedArray titleArray = context.getResources().obtainTypedArray(zone.getIntroSlideTitles());
            TypedArray descriptionArray = context.getResources().obtainTypedArray(zone.getIntroSlideDescription());
            TypedArray colorArray = context.getResources().obtainTypedArray(zone.getIntroSlideHint());
            int count = imageArray.length();
            images = new int[count];
            titles = new CharSequence[count];
            descriptions = new CharSequence[count];
            colors = new int[count];
            for (int i = 0; i < count; i++) {
                // 0 means no image; instantiateItem then leaves the ImageView out.
                images[i] = imageArray.getResourceId(i, 0);
                // A null title still gets its TextView, which then shows nothing.
                titles[i] = i < titleArray.length() ? titleArray.getText(i) : null;
                descriptions[i] = i < descriptionArray.length() ? descriptionArray.getText(i) : null;
                // A missing colour stays 0, which as ARGB is fully transparent.
                colors[i] = i < colorArray.length() ? colorArray.getColor(i, 0) : 0;
            }
            // TypedArrays are pooled and must be recycled after use; none is read after this
            // point.
            imageArray.recycle();
            titleArray.recycle();
            descriptionArray.recycle();
            colorArray.recycle();
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the slide view itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout slide = new LinearLayout(context);
            slide.setOrientation(LinearLayout.VERTICAL);
            slide.setGravity(Gravity.CENTER);
            slide.setBackgroundColor(colors[position]);
            if (images[position] != 0) {
                ImageView image = new ImageView(context);
                image.setImageResource(images[position]);
                slide.addView(image);
            }
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(22);
            title.setText(titles[position]);
            slide.addView(title);
            TextView description = new TextView(context);
            description.setGravity(Gravity.CENTER);
            description.setText(descriptions[position]);
            slide.addView(description);
            // The adapter must add the view to the container itself; the pager only keeps the
            // returned key.
            container.addView(slide);
            return slide;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem once the pager drops the page beyond its
            // offscreen limit.
            container.removeView((View) object);
        }
    }
}
