/*
 * Shows a full-screen pager of images that opens at a chosen image and keeps an "n/total" counter
 * current. start copies the list into an intent extra. initViews reads the extras, finds where the
 * chosen URL sits in the list, sets up the pager and counter, and updates the counter whenever
 * another page is selected.
 */
package com.alreza.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alreza.common.R;
import com.alreza.common.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity
        extends FragmentActivity
        implements View.OnClickListener {
    ImageView backButton;
    String imageUrl;

    private HackyViewPager viewPager;
    private List<String> imageList;
    private TextView tvNum;
    private PhotoPagerAdapter adapter;
    private int currentPosition = 0;

    public static void start(String imgUrl, List<String> imgList, Context context) {
        ArrayList<String> list = new ArrayList<>();
        // Copied into an ArrayList because putExtra for string lists needs a serializable list.
        // imgList must not be null.
        list.addAll(imgList);
        Intent mIntent = new Intent(context, PhotoViewActivity.class);
        mIntent.putExtra("list_img", list);
        mIntent.putExtra("img_url", imgUrl);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoview_page);
        initViews();
    }

    private void initViews() {
        viewPager = (HackyViewPager) findViewById(R.id.viewpage);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        tvNum = (TextView) findViewById(R.id.tv_num);
        // Both extras are required; if either is missing, the activity is finished.
        if (getIntent().hasExtra("list_img") && getIntent().hasExtra("img_url")) {
            imageList = getIntent().getStringArrayListExtra("list_img");
            imageUrl = getIntent().getStringExtra("img_url");
        } else {
            finish();
        }
        // Uses the first entry equal to the chosen URL. If none matches, the pager starts at 0.
        // For example, list [a, b, c] with URL b gives position 1.
        for (int i = 0; i < imageList.size(); i++) {
            if (imageUrl.equals(imageList.get(i))) {
                currentPosition = i;
                break;
            }
        }
        // Evaluation runs left to right, so with position 1 and three images, 1 + 1 is added as
        // numbers to give 2 before the string join, showing "2/3".
        tvNum.setText(currentPosition + 1 + "/" + imageList.size());
        adapter = new PhotoPagerAdapter(this, this, imageList);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        // Set after setAdapter, so the pager already has pages to jump to.
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the stored position and the counter in step with swipes.
                currentPosition = i;
                tvNum.setText(currentPosition + 1 + "/" + imageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
