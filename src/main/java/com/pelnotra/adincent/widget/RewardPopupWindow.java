/*
 * Shows a full-screen, transparent popup with five icons and a coin count. It then flies the icons
 * along curved paths toward a target screen point while they fade and shrink, and closes itself
 * when the flight it listens to ends. The constructor inflates and binds the views, sets up the
 * window and schedules each step with postDelayed on icon1. The constructor does not show the
 * popup, so the caller has to show it. Below API 21 no flight plays, and the popup just closes
 * after one second. The x of targetLocation picks one of two schedules, and createFlyAnimator
 * builds each icon's animation from the icon's current screen position.
 */
package com.pelnotra.adincent.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.utils.DisplayUtils;

public class RewardPopupWindow extends PopupWindow {
    /**
     * Screen size in pixels, used for the curve's control point in createFlyAnimator.
     */
    private int screenWidth, screenHeight;
    private LayoutInflater inflater;
    private View contentView;
    private ImageView icon1,icon2,icon3,icon4,icon5;
    private TextView coinsText;
    private RelativeLayout infoContainer;
    /**
     * The constructor replaces this with the caller's array, which is kept by reference and not
     * copied.
     */
    int[] targetLocation =new int[2];

    public RewardPopupWindow(Context context,int[] targetLocation,int coins){
        super(context);


        this.targetLocation=targetLocation;
        screenHeight=DisplayUtils.getScreenHeight(context);
        screenWidth=DisplayUtils.getScreenWidth(context);
        inflater=(LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        contentView=inflater.inflate(R.layout.adincent_popupwindow_reward_,null);
        icon1=contentView.findViewById(R.id.icon_1);
        icon2=contentView.findViewById(R.id.icon_2);
        icon3=contentView.findViewById(R.id.icon_3);
        icon4=contentView.findViewById(R.id.icon_4);
        icon5=contentView.findViewById(R.id.icon_5);
        coinsText=contentView.findViewById(R.id.tv_coins);
        infoContainer=contentView.findViewById(R.id.container_info);
        coinsText.setText(String.valueOf(coins));


        setContentView(contentView);
        // With clipping turned off, the window may extend beyond the screen bounds; the full
        // screen height is applied just below.
        setClippingEnabled(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DisplayUtils.getScreenHeight(context));
        setFocusable(true);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout shows.
        setBackgroundDrawable(new ColorDrawable(0));


        // The Path overload of ObjectAnimator.ofFloat used in createFlyAnimator needs API 21.
        // Below that the popup skips the flights and closes after 1000 ms if it is still showing.
        if(Build.VERSION.SDK_INT<21){
            icon1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isShowing()){
                        dismiss();
                    }
                }
            },1000);
            return;
        }

        // An x below 1, that is 0 or negative, selects the in-order schedule, and any other x
        // selects the reversed one.
        if(targetLocation[0]<1){
            playIconsInOrder();
        }else{
            playIconsReversed();
        }


    }
    /**
     * Flights start at 1000 ms for icon1, 1100 ms for icon2 and icon5, 1200 ms for icon3, and 1300
     * ms for icon4. icon4 starts last and, with the same 400 ms duration, also ends last. Its end
     * or cancel closes the popup.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void playIconsInOrder(){
        icon1.postDelayed(new Runnable() {
            @Override
            public void run() {
                createFlyAnimator(icon1).start();

            }
        },1000);
        icon1.postDelayed(new Runnable() {
            @Override
            public void run() {
                createFlyAnimator(icon2).start();
            }
        },1100);
        icon1.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                createFlyAnimator(icon3).start();
            }
        },1200);
        icon1.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                AnimatorSet set=createFlyAnimator(icon4);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The isShowing check skips dismissing a popup that has already been
                        // closed.
                        if(isShowing()){
                            RewardPopupWindow.this.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled final flight also closes the popup, so it does not stay open
                        // with that icon stopped partway.
                        if(isShowing()){
                            RewardPopupWindow.this.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                set.start();
            }
        },1300);
        icon1.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                createFlyAnimator(icon5).start();
            }
        },1100);
    }
    /**
     * This schedule runs in the mirror order. icon4, icon5 and the info fade start at 1000 ms,
     * icon3 at 1100 ms, icon2 at 1200 ms and icon1 at 1300 ms. icon1 finishes last, and its end or
     * cancel closes the popup.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void playIconsReversed(){
        icon1.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                AnimatorSet set=createFlyAnimator(icon1);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(isShowing()){
                            RewardPopupWindow.this.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if(isShowing()){
                            RewardPopupWindow.this.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                set.start();
            }
        },1300);
        icon1.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                createFlyAnimator(icon2).start();

            }
        },1200);
        icon1.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                createFlyAnimator(icon3).start();
            }
        },1100);
        icon1.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                createFlyAnimator(icon4).start();
            }
        },1000);
        icon1.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                createFlyAnimator(icon5).start();
            }
        },1000);
        icon1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The coin info fades out over the same 400 ms as the icon flights. Only this
                // schedule fades it.
                ObjectAnimator flyAnimator =ObjectAnimator.ofFloat(infoContainer,"alpha",1,0);
                flyAnimator.setDuration(400);
                flyAnimator.setInterpolator(new AccelerateInterpolator());
                flyAnimator.start();
            }
        },1000);



    }

    /**
     * The curve starts at the icon's on-screen position. Its control point is half the screen
     * width across and a fifth of the screen height down. The curve ends at targetLocation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AnimatorSet createFlyAnimator(View icon){
        // The start point is read when this is called, inside the delayed Runnable, so it reflects
        // where the icon sits at that moment.
        int[] location=new int[2];
        icon.getLocationOnScreen(location);
        Path path=new Path();
        path.moveTo(location[0],location[1]);
        path.quadTo(screenWidth/2,screenHeight/5,targetLocation[0],targetLocation[1]);

        AnimatorSet set =new AnimatorSet();
        // The Path overload moves X and Y together along the quadratic curve, while alpha goes
        // from 1 to 0 and scale from 1 to 0.5, all in parallel.
        set.playTogether(
                ObjectAnimator.ofFloat(icon,View.X,View.Y,path),
                ObjectAnimator.ofFloat(icon,"alpha",1,0),
                ObjectAnimator.ofFloat(icon,"scaleX",1,0.5f),
                ObjectAnimator.ofFloat(icon,"scaleY",1,0.5f)
        );
        // The duration and interpolator apply to all four child animators. AccelerateInterpolator
        // makes each icon speed up as it nears the target.
        set.setDuration(400);
        set.setInterpolator(new AccelerateInterpolator());
        return set;

    }
}
