/*
 * Shows an image the user can pinch-zoom and drag, with every transform kept in one Matrix that is
 * set as the image matrix. onMeasure fits the drawable into the view at zoom 1, centres it, and
 * records the fitted size in contentWidth and contentHeight. The touch listener passes each event
 * to the ScaleGestureDetector first and then handles drags and taps. After each pan or scale,
 * fixTrans clamps the translation against contentWidth*zoom and contentHeight*zoom, so these
 * clamps only mean something once onMeasure has fitted a drawable.
 */
package com.minonia.catalogplus.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    ScaleGestureDetector scaleDetector;
    Context context;
    /**
     * The prev sizes keep the last nonzero measured size, so onMeasure refits only when the size
     * really changes.
     */
    int viewWidth, viewHeight, prevViewWidth, prevViewHeight;
    float[] values;
    /**
     * The image size as fitted at zoom 1. Multiplied by zoom, it gives the on-screen size used for
     * clamping and drag checks. It stays zero until onMeasure fits a drawable.
     */
    protected float contentWidth, contentHeight;

    // Matrixオブジェクト（ピンチ操作に使用）
    Matrix matrix;
    // タッチ状態モード
    int touchMode = TOUCH_MODE_NONE;
    /**
     * DRAG is set on finger down and is the only mode in which moves pan the image. SCAL is set
     * when a pinch begins, so moves during a pinch do not also pan.
     */
    static final int TOUCH_MODE_NONE = 0;
    static final int TOUCH_MODE_DRAG = 1;
    static final int TOUCH_MODE_SCAL = 2;

    // タッチ位置
    PointF lastPoint = new PointF();
    // タッチ開始位置
    PointF startPoint = new PointF();

    // スケール
    float minZoom = 1.0f;
    float maxZoom = 3.0f;
    /**
     * Cumulative zoom relative to the fitted size, kept between minZoom and maxZoom by onScale.
     * onMeasure refits only while it is exactly 1.
     */
    float zoom = 1.0f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初期化
     */
    private void init(Context context) {
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        values = new float[9];
        setImageMatrix(matrix);
        setScaleType(ImageView.ScaleType.MATRIX);

        // タッチリスナー
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The detector sees the event first, so its onScaleBegin can switch touchMode to
                // SCAL before the MOVE case below runs.
                scaleDetector.onTouchEvent(motionEvent);
                PointF currentPoint = new PointF(motionEvent.getX(), motionEvent.getY());

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:       // タッチ開始
                        lastPoint.set(currentPoint);
                        // startPoint stays fixed for the whole gesture for tap detection, while
                        // lastPoint moves forward with each move.
                        startPoint.set(lastPoint);
                        touchMode = TOUCH_MODE_DRAG;
                        break;
                    case MotionEvent.ACTION_MOVE:       // タッチ中
                        if (touchMode == TOUCH_MODE_DRAG) {
                            float deltaX = currentPoint.x - lastPoint.x;
                            float deltaY = currentPoint.y - lastPoint.y;
                            // On an axis where the zoomed image fits inside the view, the delta is
                            // zeroed, so the image pans only along axes where it overflows.
                            float fixTransX = getFixDragDelta(deltaX, viewWidth, contentWidth * zoom);
                            float fixTransY = getFixDragDelta(deltaY, viewHeight, contentHeight * zoom);
                            matrix.postTranslate(fixTransX, fixTransY);
                            // Clamps after the pan. Example: view 1000 wide, image 1500 wide at
                            // transX -480, drag -40 gives -520, and fixTrans moves it back to
                            // -500.
                            fixTrans();
                            lastPoint.set(currentPoint.x, currentPoint.y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:         // タッチ完了
                        touchMode = TOUCH_MODE_NONE;
                        // Counts as a tap only when the finger ends less than 3 px from where it
                        // went down on both axes; the int cast truncates, so 2.9 px still counts.
                        int xDiff = (int) Math.abs(currentPoint.x - startPoint.x);
                        int yDiff = (int) Math.abs(currentPoint.y - startPoint.y);
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP: // もう一本の指を離したとき
                        // After a pinch, the remaining finger does not pan until a new ACTION_DOWN
                        // sets DRAG again.
                        touchMode = TOUCH_MODE_NONE;
                        break;
                }

                setImageMatrix(matrix);
                invalidate();

                return true;
            }
        });
    }

    /**
     * ズーム画像を元に戻す
     */
    void fixTrans() {
        matrix.getValues(values);
        // 現在のTrans X, Y 座標の取得
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        float fixTransX = getFixTransDelta(transX, viewWidth, contentWidth * zoom);
        float fixTransY = getFixTransDelta(transY, viewHeight, contentHeight * zoom);

        if (fixTransX != 0 || fixTransY != 0) {
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    /**
     * ドラッグ時の移動量
     *
     * @param delta       移動量
     * @param viewSize    viewサイズ
     * @param contentSize 画像サイズ
     */
    float getFixDragDelta(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    /**
     * 画像を元に戻す時のサイズ調整
     *
     * @param trans       表示領域のX, Y 座標の位置
     * @param viewSize    viewサイズ
     * @param contentSize 画像サイズ
     */
    float getFixTransDelta(float trans, float viewSize, float contentSize) {
        // Allowed range for trans: an image that fits may sit between 0 and viewSize-contentSize,
        // and an image that overflows must cover the view, between viewSize-contentSize and 0.
        // Example: view 1000 and image 800 give 0..200, so trans 250 returns -50; view 1000 and
        // image 1500 give -500..0, so trans 50 returns -50.
        float minTrans, maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans) {
            return -trans + minTrans;
        }
        if (trans > maxTrans) {
            return -trans + maxTrans;
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (prevViewWidth != viewWidth || prevViewHeight != viewHeight) {
            // Returns before the prev sizes are updated, so the next nonzero measure still counts
            // as a change.
            if (viewWidth == 0 || viewHeight == 0) {
                return;
            }
            prevViewHeight = viewHeight;
            prevViewWidth = viewWidth;

            // Refits only while unzoomed; when zoomed, a size change just reclamps the existing
            // matrix.
            if (zoom == 1) {
                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                    return;
                }
                int bmWidth = drawable.getIntrinsicWidth();
                int bmHeight = drawable.getIntrinsicHeight();
                float scaleXTmp = viewWidth / (float) bmWidth;
                float scaleYTmp = viewHeight / (float) bmHeight;
                // The smaller ratio makes the whole image fit. Example: view 1080x1920, image
                // 2000x1000: ratios 0.54 and 1.92, scale 0.54, scaled image 1080x540, offsetX 0,
                // offsetY 690, contentHeight 540.
                float scale = Math.min(scaleXTmp, scaleYTmp);
                matrix.setScale(scale, scale);
                float extraHeight = viewHeight - scale * bmHeight;
                float extraWidth = viewWidth - scale * bmWidth;
                float offsetY = extraHeight / 2;
                float offsetX = extraWidth / 2;
                matrix.postTranslate(offsetX, offsetY);
                contentWidth = viewWidth - 2 * offsetX;
                contentHeight = viewHeight - 2 * offsetY;
                setImageMatrix(matrix);
            }
            fixTrans();
        }
    }

    /* スケール */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float origScale = zoom;
            zoom *= scaleFactor;
            if (zoom > maxZoom) {
                zoom = maxZoom;
                // Clamps zoom and recomputes the factor so the matrix scales only up to the bound.
                // Example: zoom 2.5 with factor 1.5 would reach 3.75, so zoom becomes 3 and the
                // factor 3/2.5 = 1.2.
                scaleFactor = maxZoom / origScale;

            } else if (zoom < minZoom) {
                zoom = minZoom;
                scaleFactor = minZoom / origScale;
            }
            // While the zoomed image is no larger than the view on either axis, it scales about
            // the view centre so a fitting image stays centred; otherwise it scales about the
            // pinch focus.
            if (contentWidth * zoom <= viewWidth || contentHeight * zoom <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            } else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            fixTrans();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = TOUCH_MODE_SCAL;
            return true;
        }
    }

    public void setMaxZoom(float x) {
        // Only later onScale clamps read this; the current zoom is not changed.
        maxZoom = x;
    }
}
