/*
 * Shows the intro as a dialog holding a ViewPager of pages, a "page X of Y" label and a close
 * button. onCreateView gives the pager its adapter and registers the dialog as the page-change
 * listener, so each selected page updates the label and the lastPage flag. The label is set once
 * at creation because no page-selected event fires for the starting page. Any click this dialog
 * receives dismisses it.
 */
package com.lorviza.msu50acts.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.lorviza.msu50acts.R;

public class IntroDialog extends DialogFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener{

    /**
     * Null until registerObserver is called, and replaced by each later call.
     */
    private IntroDialogListener observer;
    private View view;
    private TextView textPage;
    private ViewPager mViewPager;
    /**
     * True while the selected page is the final one; only onPageSelected changes it.
     */
    private boolean lastPage = false;

    public interface IntroDialogListener {
        void onIntroFinish(int position);
    }

    public IntroDialog() { }

    public void registerObserver(IntroDialogListener observer) {
        this.observer = observer;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_intro, container);

        textPage = view.findViewById(R.id.textPage);

        mViewPager = view.findViewById(R.id.viewPager);
        mViewPager.setAdapter(new IntroPagerAdapter(getChildFragmentManager()));
        mViewPager.addOnPageChangeListener(this);

        // Starting label: item 0 of a three-page adapter shows "1 of 3".
        setPageText(mViewPager.getCurrentItem() + 1, mViewPager.getAdapter().getCount());

        Button closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // Pager positions are zero-based and the label is one-based, so position 2 of 3 shows "3
        // of 3" and sets lastPage to true.
        int page = position + 1;
        int total = mViewPager.getAdapter().getCount();

        lastPage = page == total;
        setPageText(page, total);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    private void setPageText(int page, int total){
        textPage.setText(page + " of " + total);
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this listener, so closing is the one action.
        this.dismiss();
    }
}
