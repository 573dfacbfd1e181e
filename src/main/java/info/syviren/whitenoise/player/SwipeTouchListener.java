package info.syviren.whitenoise.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/*
 * Swipe detector helper class. It is used to detect swipe-right and swipe-left gestures
 * */
public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new SwipeGestureListener());
    }

    /*
    * Default callback which is called when a swipe left happens.
    * This function should be overridden to handle such event.
    * */
    public void onSwipeLeft() {
    }

    /*
    * Default callback which is called when a swipe right happens.
    * This function should be overridden to handle such event.
    * */
    public void onSwipeRight() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return detector.onTouchEvent(motionEvent);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Consuming the down event is required: returning false would make onTouch return
            // false, the view would get no more events of this gesture, and onFling would never
            // fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
            float xDis = motionEvent2.getX() - motionEvent1.getX();
            float yDis = motionEvent2.getY() - motionEvent1.getY();

            // Only a mostly horizontal fling counts. It must travel more than 100 px along x and
            // further than along y, at more than 100 px/s along x. For example, xDis -150 with
            // yDis 40 is a left swipe.
            if (Math.abs(xDis) > Math.abs(yDis)
                    && Math.abs(xDis) > SWIPE_DISTANCE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {

                if (xDis > 0) onSwipeRight();
                else onSwipeLeft();

                return true;
            }
            return false;
        }
    }
}
