/*
 * Compound header view that inflates its own layout into itself and caches the photo, five text
 * rows and two buttons. Callers fill it through setters. The first four rows take strings
 * directly, while the fifth row can only be shown or hidden. Both buttons can be shown or hidden,
 * and only the left one can be relabelled, recoloured or given a new background.
 */
package com.module.enter_module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.widget.photo.ImageLoad;
import com.zc.bhys.R;

/**
 * 新生信息头部：照片、四行信息、第五行（报到单提示）和下一步按钮行 layout_next_step
 */
public class NewcomersInformation extends LinearLayout {

    private ImageView mIvPhoto;
    private TextView mTvFirst;
    private TextView mTvSecond;
    private TextView mTvThird;
    private TextView mTvFourth;
    private TextView mTvFifth;
    private TextView mTvLeft;
    private TextView mTvRight;

    /**
     * Only the AttributeSet constructor exists, so instances come from layout inflation, not from
     * plain code construction.
     */
    public NewcomersInformation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this as root attaches the layout's children directly, so the lookups
        // below search that tree.
        inflate(context, R.layout.view_newcomers_information, this);
        mIvPhoto = (ImageView) findViewById(R.id.iv_information_photo);
        mTvFirst = (TextView) findViewById(R.id.tv_information_first);
        mTvSecond = (TextView) findViewById(R.id.tv_information_second);
        mTvThird = (TextView) findViewById(R.id.tv_information_third);
        mTvFourth = (TextView) findViewById(R.id.tv_information_fourth);
        mTvFifth = (TextView) findViewById(R.id.tv_information_fifth);
        mTvLeft = (TextView) findViewById(R.id.tv_information_left);
        mTvRight = (TextView) findViewById(R.id.tv_information_right);
    }

    public void setFifthTextVisibility(int visibility) {
        mTvFifth.setVisibility(visibility);
    }

    public void setLeftButtonVisibility(int visibility) {
        mTvLeft.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        mTvRight.setVisibility(visibility);
    }

    public void setLeftButtonText(String text) {
        mTvLeft.setText(text);
    }

    public void setLeftButtonTextColour(int color) {
        mTvLeft.setTextColor(color);
    }

    /**
     * Takes a drawable resource id, not a color value.
     */
    public void setLeftButtonBackground(int drawableRes) {
        mTvLeft.setBackgroundResource(drawableRes);
    }

    // 报到单模式显示第五行提示
    public void isInformBook(boolean informBook) {
        setFifthTextVisibility(informBook ? VISIBLE : GONE);
    }

    public void setFirstText(String text) {
        mTvFirst.setText(text);
    }

    public void setSecondText(String text) {
        mTvSecond.setText(text);
    }

    public void setThirdText(String text) {
        mTvThird.setText(text);
    }

    public void setFourthText(String text) {
        mTvFourth.setText(text);
    }

    public void setPicture(String url) {
        // Hands loading into the cached photo view to ImageLoad with its Picture type.
        ImageLoad.displayImage(getContext(), url, mIvPhoto, ImageLoad.Type.Picture);
    }
}
