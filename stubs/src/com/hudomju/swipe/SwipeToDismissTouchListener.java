// Stand-in for the swipe-to-dismiss library's SwipeToDismissTouchListener (com.hudomju.swipe,
// served by no registry this build reaches). A row is a view with two children: the content and
// an undo view. Swiping a row sideways past half the list's width slides its content out and
// shows the undo view: the dismiss is pending. It is carried out (onDismiss) when another row is
// touched, the list scrolls or processPendingDismisses is called, and taken back by
// undoPendingDismiss. A shorter swipe springs back.
package com.hudomju.swipe;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.hudomju.swipe.adapter.ViewAdapter;

public class SwipeToDismissTouchListener<SomeCollectionView extends ViewAdapter> implements View.OnTouchListener {

    private final SomeCollectionView collectionView;
    private final DismissCallbacks<SomeCollectionView> callbacks;
    private final int slop;
    private boolean paused;
    private View downView;
    private int downPosition = -1;
    private float downX, downY;
    private boolean swiping;
    private View pendingView;
    private int pendingPosition = -1;

    public SwipeToDismissTouchListener(SomeCollectionView collectionView, DismissCallbacks<SomeCollectionView> callbacks) {
        this.collectionView = collectionView;
        this.callbacks = callbacks;
        this.slop = ViewConfiguration.get(collectionView.getContext()).getScaledTouchSlop();
    }

    public void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    public Object makeScrollListener() {
        return collectionView.makeScrollListener(() -> {
            processPendingDismisses();
            setEnabled(false);
        }, () -> setEnabled(true));
    }

    public boolean existPendingDismisses() {
        return pendingView != null;
    }

    public boolean undoPendingDismiss() {
        if (pendingView == null)
            return false;
        restore(pendingView);
        pendingView = null;
        pendingPosition = -1;
        return true;
    }

    public void processPendingDismisses() {
        if (pendingView == null)
            return;
        View view = pendingView;
        int position = pendingPosition;
        pendingView = null;
        pendingPosition = -1;
        // The row is reset and onDismiss is called at once; the library animates the row's height
        // shut first.
        restore(view);
        callbacks.onDismiss(collectionView, position);
    }

    private static View content(View row) {
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1 ? ((ViewGroup) row).getChildAt(0) : row;
    }

    private static View undo(View row) {
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1 ? ((ViewGroup) row).getChildAt(1) : null;
    }

    private static void restore(View row) {
        content(row).setTranslationX(0);
        content(row).setAlpha(1);
        View undo = undo(row);
        if (undo != null)
            undo.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused)
                    return false;
                downView = null;
                Rect rect = new Rect();
                int[] listCoords = new int[2];
                collectionView.getLocationOnScreen(listCoords);
                int x = (int) event.getRawX() - listCoords[0];
                int y = (int) event.getRawY() - listCoords[1];
                for (int i = 0; i < collectionView.getChildCount(); i++) {
                    View child = collectionView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        downView = child;
                        break;
                    }
                }
                if (pendingView != null && downView != pendingView)
                    processPendingDismisses();
                if (downView != null && downView != pendingView) {
                    downPosition = collectionView.getChildPosition(downView);
                    if (callbacks.canDismiss(downPosition)) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                    } else {
                        downView = null;
                    }
                } else {
                    downView = null;
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (downView == null || paused)
                    break;
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    collectionView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    content(downView).setTranslationX(deltaX);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (downView == null)
                    break;
                float deltaX = event.getRawX() - downX;
                boolean wasSwiping = swiping;
                // Distance alone decides here; the library also dismisses on a quick enough fling,
                // which this stub never measures.
                if (swiping && Math.abs(deltaX) > collectionView.getWidth() / 2f) {
                    // The content jumps out at once; the library slides it out with an animation.
                    content(downView).setTranslationX(deltaX > 0 ? collectionView.getWidth() : -collectionView.getWidth());
                    View undo = undo(downView);
                    if (undo != null)
                        undo.setVisibility(View.VISIBLE);
                    pendingView = downView;
                    pendingPosition = downPosition;
                    if (undo == null)
                        processPendingDismisses();
                } else if (swiping) {
                    restore(downView);
                }
                downView = null;
                downPosition = -1;
                swiping = false;
                return wasSwiping;
            }
            case MotionEvent.ACTION_CANCEL:
                if (downView != null && swiping)
                    restore(downView);
                downView = null;
                downPosition = -1;
                swiping = false;
                break;
            default:
                break;
        }
        return false;
    }

    public interface DismissCallbacks<SomeCollectionView extends ViewAdapter> {
        boolean canDismiss(int position);

        void onDismiss(SomeCollectionView view, int position);
    }
}
