/*
 * Lays out a question's images on a centered RelativeLayout and drives their animations.
 * renderQuestionImages builds one ImageView per ThinkImage, tracks them in viewCache and clears
 * lastAnimatedImage. focusOnImage then either slides the chosen image to the screen center while
 * fading the others out, or, when an image is already centered, first slides that one back and
 * fades the others in before centering the new one. lastAnimatedImage is the state shared by these
 * steps, and views are found again through the ids set at render time. resetWithAnimation and
 * resetCompleteCanvas fade the whole parent away.
 */
package com.solrirel.think.pojo;

import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrirel.think.activity.ThinkUtils;
import com.solrirel.think.viewmanagers.IViewManagerCallback;

import java.util.ArrayList;
import java.util.List;

public class ThinkCanvas {

    protected static final String TAG = "ThinkCanvas";
    /**
     * Views created by the latest renderQuestionImages call, in list order. reset and the focus
     * methods loop over it, so they need a prior render or the loop throws on null.
     */
    private ArrayList<View> viewCache = null;

    private float MOVE_X_OFFSET = ThinkUtils.getScalingFactor() * 40;
    private float MOVE_Y_OFFSET = ThinkUtils.getScalingFactor() * 40;

    private float MAX_WIDTH = ThinkUtils.MAX_CANVAS_WIDTH * ThinkUtils.getScalingFactor();
    private float MAX_HEIGHT = ThinkUtils.MAX_CANVAS_HEIGHT * ThinkUtils.getScalingFactor();

    // The canvas split into two columns and three rows
    private RectF[] quadDrants = {new RectF(0, 0, (MAX_WIDTH / 2), (MAX_HEIGHT / 3)),
            new RectF(MAX_WIDTH / 2, 0, MAX_WIDTH, MAX_HEIGHT / 3),
            new RectF(0, MAX_HEIGHT / 3, MAX_WIDTH / 2, (MAX_HEIGHT) * 2 / 3),
            new RectF(MAX_WIDTH / 2, MAX_HEIGHT / 3, MAX_WIDTH, (MAX_HEIGHT) * 2 / 3),
            new RectF(0, (MAX_HEIGHT) * 2 / 3, MAX_WIDTH / 2, MAX_HEIGHT),
            new RectF(MAX_WIDTH / 2, (MAX_HEIGHT) * 2 / 3, MAX_WIDTH, MAX_HEIGHT)
    };
    /**
     * Image currently moved to the screen center, or null when none is. focusOnImage branches on
     * it, moveViewToScreenCenter sets it and renderQuestionImages clears it.
     */
    private ThinkImage lastAnimatedImage = null;

    /**
     * Builds a fresh image layout for imageList and adds it to questionParentLayout. Layouts from
     * earlier calls stay there unless clearCanvas has removed them.
     */
    public void renderQuestionImages(ViewGroup questionParentLayout, List<ThinkImage> imageList) {

        if (viewCache == null) {
            viewCache = new ArrayList<View>();
        } else {
            // Empties the cache in place so only the views built below are tracked.
            viewCache.removeAll(viewCache);
        }

        RelativeLayout imageLayout = new RelativeLayout(questionParentLayout.getContext());
        // The scaling factor is capped at 1.75, so a factor of 2.0 gives a layout 1.75 times the
        // canvas width. The canvas size is truncated to int before scaling.
        int layoutWidth = (int) (((int) ThinkUtils.MAX_CANVAS_WIDTH) * ((ThinkUtils.getScalingFactor() > 1.75f) ? 1.75f : ThinkUtils.getScalingFactor()));
        int layoutHeight = (int) (((int) ThinkUtils.MAX_CANVAS_HEIGHT) * ((ThinkUtils.getScalingFactor() > 1.75f) ? 1.75f : ThinkUtils.getScalingFactor()));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);

        for (int index = 0; index < imageList.size(); index++) {
            ThinkImage img = imageList.get(index);

            ImageView imageView = new ImageView(questionParentLayout.getContext());
            // Each image is sized and placed by its frame, truncated to whole pixels. For example,
            // a frame from left 10.7 to 110.2 gives leftMargin 10 and width 99.
            int width = (int) img.getFrame().width();
            int height = (int) img.getFrame().height();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.leftMargin = (int) img.getFrame().left;
            layoutParams.topMargin = (int) img.getFrame().top;
            imageView.setImageBitmap(ThinkUtils.getDownSampledBitmap(questionParentLayout.getContext(), img.getFileName(), img.getFrame()));
            imageLayout.addView(imageView, layoutParams);
            // The id lets the focus and reset methods look the view up again with findViewById.
            imageView.setId(img.getId());
            viewCache.add(imageView);
        }

        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        questionParentLayout.addView(imageLayout, lp);
        // The whole parent fades in and shrinks from 110% to full size over 400 ms, and fill-after
        // keeps the end state.
        Animation fadeAnimation = AnimationUtils.loadAnimation(questionParentLayout.getContext(), android.R.anim.fade_in);
        fadeAnimation.setDuration(400);
        fadeAnimation.setFillBefore(true);
        fadeAnimation.setInterpolator(new DecelerateInterpolator());
        fadeAnimation.setFillAfter(true);

        // The scale pivot is 320 by 375 multiplied by the scaling factor, for example (640, 750)
        // at a factor of 2. resetCompleteCanvas uses the same pivot.
        float halfWidth = 320 * ThinkUtils.getScalingFactor();
        float halfHeight = 375 * ThinkUtils.getScalingFactor();
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, halfWidth, halfHeight);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(400);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(fadeAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        questionParentLayout.startAnimation(animationSet);
        // Nothing is centered in a fresh layout, so the next focusOnImage takes the move-to-center
        // path.
        lastAnimatedImage = null;
    }

    private Animation getAnimation(ViewGroup questionParentLayout, int viewIndex, ThinkImage img) {
        Animation animation = AnimationUtils.loadAnimation(questionParentLayout.getContext(),
                android.R.anim.fade_in);
        animation.setStartOffset(500);

        int quadrantPosition = 0;
        for (int index = 0; index < quadDrants.length; index++) {
            if (quadDrants[index].contains(img.getFrame().left, img.getFrame().top)) {
                quadrantPosition = index;
                break;
            }
        }
        View view = questionParentLayout.findViewById(img.getId());

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int scale = 0;

        int actualMidX = metrics.widthPixels / 2;
        int actualMidY = metrics.heightPixels / 2;

        int screenLeftOffset = actualMidX - (view.getMeasuredWidth() / 2);
        int screenTopOffset = actualMidY - (view.getMeasuredHeight() / 2);

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        int initialXOffset = screenLeftOffset - loc[0] + scale;
        int initialYOffset = screenTopOffset - loc[1] + scale;
        TranslateAnimation translateAnimation = new TranslateAnimation(initialXOffset, 0, initialYOffset, 0);
        translateAnimation.setStartOffset(500);
        translateAnimation.setDuration(500);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f);
        scaleAnimation.setStartOffset(500);
        scaleAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(scaleAnimation);

        return animationSet;
    }

    /**
     * Either centers img directly or first returns the currently centered image. Both paths end in
     * moveViewToScreenCenter, which reports to iViewManagerCallback.
     */
    public void focusOnImage(ViewGroup questionParentLayout, ThinkImage img, IViewManagerCallback iViewManagerCallback) {
        if (lastAnimatedImage == null) {
            moveViewToScreenCenter(questionParentLayout, img, iViewManagerCallback);
        } else {
            resetImageToOriginalPos(questionParentLayout, img, iViewManagerCallback);
        }
    }

    /**
     * Moves the centered image back to its layout position and fades the other images back in,
     * then fades the whole canvas out. Does nothing when no image is centered, and leaves
     * lastAnimatedImage unchanged.
     */
    public void resetWithAnimation(ViewGroup questionParentLayout) {

        if (lastAnimatedImage != null) {
            View view = questionParentLayout.findViewById(lastAnimatedImage.getId());

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int scale = 0;

            int actualMidX = metrics.widthPixels / 2;
            int actualMidY = metrics.heightPixels / 2;

            int screenLeftOffset = actualMidX - (view.getMeasuredWidth() / 2);
            int screenTopOffset = actualMidY - (view.getMeasuredHeight() / 2);

            int[] loc = new int[2];
            view.getLocationOnScreen(loc);

            // These offsets are computed as in moveViewToScreenCenter, so the translation starts
            // at the centered spot and ends at 0, the view's own layout position.
            int initialXOffset = screenLeftOffset - loc[0] + scale;
            int initialYOffset = screenTopOffset - loc[1] + scale;

            TranslateAnimation animation = new TranslateAnimation(initialXOffset, 0, initialYOffset, 0);
            animation.setStartOffset(500);
            animation.setDuration(1000);
            animation.setFillAfter(true);
            animation.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(animation);

            Animation fadeAnimation = AnimationUtils.loadAnimation(questionParentLayout.getContext(), android.R.anim.fade_in);
            fadeAnimation.setDuration(800);
            fadeAnimation.setStartOffset(500);
            fadeAnimation.setInterpolator(new DecelerateInterpolator());
            fadeAnimation.setFillAfter(true);
            boolean isFading = false;
            // One fade instance is shared by all other views, so the single listener below covers
            // them.
            for (View viewToFadeOut : viewCache) {
                if (viewToFadeOut.getId() != view.getId()) {
                    viewToFadeOut.startAnimation(fadeAnimation);
                    isFading = true;
                }
            }
            // With no other view to fade, that listener would never fire, so the canvas fade
            // starts at once.
            if (!isFading)
                resetCompleteCanvas(questionParentLayout);

            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ThinkUtils.debugLog(TAG, "ON ANIMATION COMPLETE");
                    resetCompleteCanvas(questionParentLayout);
                }
            });
        }
    }

    /**
     * Returns lastAnimatedImage to its layout position and fades the others in, then centers img
     * once that fade ends. img may be the same image that was centered.
     */
    private void resetImageToOriginalPos(final ViewGroup questionParentLayout, final ThinkImage img,
                                         final IViewManagerCallback iViewManagerCallback) {
        View view = questionParentLayout.findViewById(lastAnimatedImage.getId());

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int scale = 0;

        int actualMidX = metrics.widthPixels / 2;
        int actualMidY = metrics.heightPixels / 2;

        int screenLeftOffset = actualMidX - (view.getMeasuredWidth() / 2);
        int screenTopOffset = actualMidY - (view.getMeasuredHeight() / 2);

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        int initialXOffset = screenLeftOffset - loc[0] + scale;
        int initialYOffset = screenTopOffset - loc[1] + scale;

        // Starts at the centered offset and ends at 0, undoing the move made by
        // moveViewToScreenCenter after the same 500 ms delay.
        TranslateAnimation animation = new TranslateAnimation(initialXOffset, 0, initialYOffset, 0);
        animation.setStartOffset(500);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);

        Animation fadeAnimation = AnimationUtils.loadAnimation(questionParentLayout.getContext(), android.R.anim.fade_in);
        fadeAnimation.setDuration(800);
        fadeAnimation.setStartOffset(500);
        fadeAnimation.setInterpolator(new DecelerateInterpolator());
        fadeAnimation.setFillAfter(true);
        boolean isFading = false;
        for (View viewToFadeOut : viewCache) {
            if (viewToFadeOut.getId() != view.getId()) {
                viewToFadeOut.startAnimation(fadeAnimation);
                isFading = true;
            }
        }
        // Without other views there is no fade to wait for, so centering starts right away.
        if (!isFading)
            moveViewToScreenCenter(questionParentLayout, img, iViewManagerCallback);

        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                moveViewToScreenCenter(questionParentLayout, img, iViewManagerCallback);
            }
        });
    }

    /**
     * Slides img's view to the screen center and fades every other cached view out, then calls
     * iViewManagerCallback.OnComplete with null.
     */
    private void moveViewToScreenCenter(ViewGroup questionParentLayout, ThinkImage img, final IViewManagerCallback iViewManagerCallback) {
        final View view = questionParentLayout.findViewById(img.getId());

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int scale = 0;

        int actualMidX = metrics.widthPixels / 2;
        int actualMidY = metrics.heightPixels / 2;

        int screenLeftOffset = actualMidX - (view.getMeasuredWidth() / 2);
        int screenTopOffset = actualMidY - (view.getMeasuredHeight() / 2);

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        // The offset is the screen center minus half the view's measured size, minus its current
        // screen position. For a 1080-pixel-wide screen and a 200-pixel view at x 100, that is 540
        // - 100 - 100 = 340, which moves the left edge to 440 so the view sits centered.
        int offset = screenLeftOffset - loc[0] + scale;
        int yOffset = screenTopOffset - loc[1] + scale;

        // Recorded before the animations start so the next focusOnImage or resetWithAnimation
        // knows which view to move back.
        lastAnimatedImage = img;
        TranslateAnimation animation = new TranslateAnimation(0, offset, 0, yOffset);
        animation.setDuration(1000);
        animation.setStartOffset(500);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);

        Animation fadeAnimation = AnimationUtils.loadAnimation(questionParentLayout.getContext(), android.R.anim.fade_out);
        fadeAnimation.setDuration(800);
        fadeAnimation.setStartOffset(500);
        fadeAnimation.setInterpolator(new DecelerateInterpolator());
        fadeAnimation.setFillAfter(true);

        // Completion is reported from the shared fade's end, so the caller waits until the other
        // images have faded.
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iViewManagerCallback.OnComplete(null);
            }
        });

        boolean isFading = false;
        for (View viewToFadeOut : viewCache) {
            if (viewToFadeOut.getId() != view.getId()) {
                viewToFadeOut.startAnimation(fadeAnimation);
                isFading = true;
            }
        }
        // A single-image canvas has nothing to fade, so completion is reported synchronously,
        // before the slide has run.
        if (!isFading)
            iViewManagerCallback.OnComplete(null);
    }


    /**
     * Passes the layout to ThinkUtils.unbindDrawables before removing every child. viewCache still
     * holds the old views until the next render.
     */
    public void clearCanvas(RelativeLayout questionParentLayout) {
        ThinkUtils.unbindDrawables(questionParentLayout);
        questionParentLayout.removeAllViews();
    }

    /**
     * Stops and clears the animation on every cached view, which drops the fill-after offsets and
     * fades they were held at.
     */
    public void reset() {
        for (View v : viewCache) {
            // Views that were never animated return null here, hence the check before reset.
            if (v.getAnimation() != null) {
                v.getAnimation().reset();
            }
            v.clearAnimation();
        }
    }

    /**
     * Fades the whole parent out while shrinking it to 90% around the same pivot as the render
     * animation. Fill-after leaves it in that faded state at the end.
     */
    public void resetCompleteCanvas(ViewGroup questionParentLayout) {
        Animation fadeAnimation = AnimationUtils.loadAnimation(questionParentLayout.getContext(), android.R.anim.fade_out);
        fadeAnimation.setDuration(400);
        fadeAnimation.setFillBefore(true);
        fadeAnimation.setInterpolator(new DecelerateInterpolator());
        fadeAnimation.setFillAfter(true);

        float halfWidth = 320 * ThinkUtils.getScalingFactor();
        float halfHeight = 375 * ThinkUtils.getScalingFactor();
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, halfWidth, halfHeight);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(400);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(fadeAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        questionParentLayout.startAnimation(animationSet);
    }
}
