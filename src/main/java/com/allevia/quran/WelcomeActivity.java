/*
 * First-run introduction that pages through six slide layouts in a ViewPager. A row of dot
 * characters marks the current slide, and there are Next and Skip buttons. Each page change
 * redraws the dots, and on the last slide Next turns into OK while Skip is hidden. Finishing or
 * skipping clears IsFirstTimeLaunch and opens MainActivity3, which is why SplashActivity stops
 * routing here afterwards. The layouts array must be filled before addBottomDots or the adapter
 * run, since both read its length.
 */
package com.allevia.quran;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allevia.menshawy.R;

public class WelcomeActivity extends AppCompatActivity {
    public ViewPager viewPager;
    public ExtraPreferenceManager prefManager;
    public LinearLayout dotsLayout;
    public int[] layouts;
    public Button btnSkip, btnNext;
    public ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // On the last index, layouts.length - 1 (5 for six slides), Next shows OK and Skip is
        // hidden. Any other page restores Next and Skip.
        public void onPageSelected(int position) {
            addBottomDots(position);
            if (position == layouts.length - 1) {
                btnNext.setText(getString(R.string.Ok));
                btnSkip.setVisibility(View.GONE);
            } else {
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Inflates one slide per position from layouts. The ViewPager creates and drops these pages on
     * demand.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched on every call from the container's context.
            this.layoutInflater = (LayoutInflater) container.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            //noinspection ConstantConditions
            View view = this.layoutInflater.inflate(layouts[position], container, false);
            // The same view is added to the container and returned as the page key, which is what
            // isViewFromObject compares against.
            container.addView(view);
            return view;
        }

        public int getCount() {
            return layouts.length;
        }

        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            return view == obj;
        }

        public void destroyItem(ViewGroup parent, int position, @NonNull Object obj) {
            // Removes the view that instantiateItem added; obj is that same view.
            parent.removeView((View) obj);
        }
    }

    /**
     * Rebuilds the dot row from scratch on each call. It creates one bullet TextView per slide,
     * all in the first inactive color, then colors the current page's dot with the first active
     * color. currentPage must be a valid index into layouts.
     */
    public final void addBottomDots(int currentPage) {
        TextView[] dots = new TextView[layouts.length];
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int colorsInactive = getResources().getIntArray(R.array.array_dot_inactive)[0];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setTextSize(35.0f);
            dots[i].setTextColor(colorsInactive);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The Html.fromHtml overload with a mode flag exists only from API 24 (N); older
                // levels use the one-argument form.
                dots[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
            } else {
                dots[i].setText(Html.fromHtml("&#8226;"));
            }
            dotsLayout.addView(dots[i]);
        }
        // Coloring is skipped only when there are no slides at all.
        if (dots.length > 0) {
            dots[currentPage].setTextColor(colorsActive[0]);
        }
    }

    public final void launchHomeScreen() {
        prefManager =new ExtraPreferenceManager(this);
        // commit writes synchronously, so the flag is stored before the next screen starts.
        prefManager.editor.putBoolean("IsFirstTimeLaunch", false);
        prefManager.editor.commit();
        startActivity(new Intent(WelcomeActivity.this, MainActivity3.class));
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        try {
            // Only API level 26 (O) leaves orientation unspecified; every other level is locked to
            // portrait.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the layout extends under the status bar, which is made transparent
            // further down.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_welcome);
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);
        layouts = new int[]{R.layout.slide_screen1, R.layout.slide_screen2, R.layout.slide_screen3, R.layout.slide_screen4, R.layout.slide_screen5, R.layout.slide_screen6};
        // Draws the dots for page 0 directly, because the page listener is not called for the
        // initial page.
        addBottomDots(0);
        if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        viewPager.setAdapter(new MyViewPagerAdapter());
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchHomeScreen();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Next advances one slide. On the last slide (index 5), current becomes 6, which
                // is not below 6, so it finishes just like Skip.
                int current = viewPager.getCurrentItem() + 1;
                if (current < layouts.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    launchHomeScreen();
                }
            }
        });
    }
}
