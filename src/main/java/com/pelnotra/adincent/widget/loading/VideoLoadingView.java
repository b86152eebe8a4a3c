/*
 * Draws an open arc used as a loading spinner: 288 of 360 degrees of a round-capped stroke, inset
 * within the padding, in the color from the adincent_color attribute, white by default. The view
 * does not move by itself, and LoadingDialog spins it by animating its rotation property. The two
 * attribute constructors read the same styleable set, while the one-argument constructor leaves
 * color at 0, which is fully transparent.
 */
package com.pelnotra.adincent.widget.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.utils.DisplayUtils;

/**
 * 自定义加载 圈圈
 */
public class VideoLoadingView extends View {

    /**
     * The bounds and paint are kept as fields and reused on each draw, so onDraw allocates
     * neither.
     */
    RectF arcBounds = new RectF();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;

    public VideoLoadingView(Context context) {
        super(context);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        //加载圆弧
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp wide and straddles the arc bounds by half its width. The extra 3 dp
        // inset below keeps the whole stroke inside the view.
        paint.setStrokeWidth(DisplayUtils.dp2px(3.0F));
        paint.setAntiAlias(true);

        float marginBottom = getPaddingBottom() + DisplayUtils.dp2px(3.0F);
        float marginTop = getPaddingTop() + DisplayUtils.dp2px(3.0F);
        float marginLeft = getPaddingLeft() + DisplayUtils.dp2px(3.0F);
        float marginRight = getPaddingRight() + DisplayUtils.dp2px(3.0F);

        paint.setColor(color);
        arcBounds.set(marginLeft, marginTop, width - marginRight, height - marginBottom);
        // The arc starts at 0 degrees, which is 3 o'clock, and sweeps 288 degrees clockwise,
        // leaving a 72-degree gap that makes the rotation visible. Passing false for useCenter
        // draws only the arc and not a wedge.
        canvas.drawArc(arcBounds, 0, 288, false, paint);
    }

    public VideoLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AdIncentLoadingView);
        // The color defaults to opaque white when the attribute is absent.
        color = ta.getColor(R.styleable.AdIncentLoadingView_adincent_color, Color.parseColor("#FFFFFF"));
        DisplayUtils.dp2px(ta.getInteger(R.styleable.AdIncentLoadingView_adincent_radius, 20));
        ta.recycle();
    }

    public VideoLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AdIncentLoadingView);
        color = ta.getColor(R.styleable.AdIncentLoadingView_adincent_color, Color.parseColor("#FFFFFF"));
        DisplayUtils.dp2px(ta.getInteger(R.styleable.AdIncentLoadingView_adincent_radius, 22));
        ta.recycle();
    }
}
