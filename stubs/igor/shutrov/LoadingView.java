// Stand-in for igor.shutrov.LoadingView (not served by any registry): a loading spinner that
// turns the image it is given.
package igor.shutrov;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * start shows the view and spins its image endlessly; stop ends the spin and hides the view.
 * Padding moves the image inside the view.
 */
public class LoadingView extends LinearLayout {
    private final ImageView imageView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLoadingImage(int drawableRes) {
        imageView.setImageResource(drawableRes);
    }

    public void startLoadingAnimation() {
        setVisibility(VISIBLE);
        if (imageView.getAnimation() != null) return;
        RotateAnimation rotation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotation);
    }

    public void stopLoadingAnimation() {
        imageView.clearAnimation();
        setVisibility(GONE);
    }
}
