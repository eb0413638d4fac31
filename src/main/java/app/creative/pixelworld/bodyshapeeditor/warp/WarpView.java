/*
 * Image view that distorts a bitmap by moving the vertices of a regular grid and drawing it with
 * Canvas.drawBitmapMesh. setWarpBitmap copies the bitmap and builds a flat grid; until then
 * nothing is drawn and touches change no vertices. Each touch is converted to bitmap coordinates
 * and, depending on mode, pulls, pushes, drags or restores the interior vertices within meshSize/2
 * bitmap pixels of it, weighted linearly by distance. onDraw scales and centers the mesh, paints
 * white over the margins, and can overlay the grid points and a green ring; getWarpBitmap renders
 * the same mesh at full bitmap size.
 */
package app.creative.pixelworld.bodyshapeeditor.warp;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.creative.pixelworld.bodyshapeeditor.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class WarpView extends ImageView {

	private int gridRows;
	private int gridCols;
	public  boolean showMesh;
	private int pointCount;
	/**
	 * Vertex x,y pairs stored row by row, meshSize+1 vertices per row; this is the array drawn by
	 * onDraw and getWarpBitmap.
	 */
	private float[] meshPoints;
	/**
	 * Undistorted vertex positions, the target that the restore mode moves vertices back toward.
	 */
	private float[] originalPoints;
	/**
	 * After buildMesh this refers to the same array as meshPoints, so writes through it change
	 * what is drawn.
	 */
	private float[] warpedPoints;
	private int touchPixelX;
	private int touchPixelY;
	private Paint circlePaint;
	private Paint linePaint;
	private Paint clearPaint;
	/**
	 * Touch behavior: 0 pulls, 1 pushes, 2 drags, 3 restores; any other value only triggers a
	 * redraw.
	 */
	private int mode;
	public  boolean showCircle = false;
	float circleX, circleY;
	int radius;
	private float offsetX, offsetY;
	private float scale;
	private Paint whitePaint;
	float cellCount=0;

	private Bitmap sourceBitmap;
	private Bitmap warpedBitmap;
	private int meshSize;
	/**
	 * Number of floats in one grid row. Every constructor passes equal rows and cols, so the sum
	 * works out to 2*(meshSize+1).
	 */
	private int rowStride;

	RectF clipRect;
	/**
	 * Left as identity in this class, so mapping a touch point through it leaves the point
	 * unchanged.
	 */
	private Matrix matrix;
	/**
	 * The last few bitmap-space touch points of the current stroke, used by the drag mode to find
	 * the swipe direction.
	 */
	private List<PointF> touchHistory;
	private int historyIndex;
	float dragDeltaX = 0; // Store the drag movement

	private float currentX;
	private float pointX;
	private float pointY;
	private float touchX;
	private float touchY;
	public WarpView(Context context) {
		super(context);
		// The grid size comes from MainActivity.screenWidth/6, so screenWidth must be set before this view is built.
		// Example: screenWidth = 1080 gives 180 cells per side.
		setupGrid(MainActivity.screenWidth/6,MainActivity.screenWidth/6);
	}

	public WarpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupGrid(MainActivity.screenWidth/6,MainActivity.screenWidth/6);
	}

	public WarpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupGrid(MainActivity.screenWidth/6,MainActivity.screenWidth/6);
	}

	/**
	 * Example with meshSize 180: pointCount is 181*181 = 32761, each point array holds 65522
	 * floats, and rowStride is 362.
	 */
	private void setupGrid(int cols, int rows) {
		cellCount=cols;
		meshPoints = null;
		originalPoints = null;
		warpedPoints = null;
		touchHistory = null;
		matrix = null;
		clipRect = null;

		meshSize = cols;
		gridRows = rows;
		gridCols = cols;

		rowStride = meshSize + 1 + (gridRows + 1);
		pointCount = (meshSize + 1) * (gridRows + 1);

		// The view starts in drag mode.
		mode = 2;
		showMesh = false;

		meshPoints = new float[(pointCount * 2)];
		originalPoints = new float[(pointCount * 2)];
		matrix = new Matrix();
		offsetX = 0;
		offsetY = 0;
		clipRect = new RectF();
		touchHistory = new ArrayList<PointF>();
		touchPixelX = -9999; // init to out of bounds.
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void setWarpBitmap(Bitmap bitmap) {
		// The view works on its own mutable ARGB_8888 copy. initPaints then rebuilds the mesh, so
		// setting a bitmap discards any earlier warp.
		sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		sourceBitmap.setHasAlpha(true);
		initPaints();
	}

	public Bitmap getWarpBitmap() {
		// Renders the current mesh at the bitmap's own size, without the view's scale and margins.
		warpedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(warpedBitmap).drawBitmapMesh(sourceBitmap, meshSize, meshSize, meshPoints, 0, null, 0, null);
		return warpedBitmap;
	}

	/**
	 * Also calls buildMesh, so a call made after edits resets the mesh to a flat grid; it needs
	 * sourceBitmap to be set first.
	 */
	public final void initPaints() {
		setFocusable(true);
		linePaint = new Paint();

		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);

		clearPaint = new Paint();
		clearPaint.setColor(Color.TRANSPARENT);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStyle(Paint.Style.FILL);

		circlePaint = new Paint();
		circlePaint.setStrokeWidth(2f);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(Color.GREEN);
		circlePaint.setAntiAlias(true);
		buildMesh();
	}

	private void buildMesh() {
		// Points are spaced bmp_width/cellCount apart. Because cellCount equals meshSize, the last
		// column lands exactly on the bitmap edge. Example: 1000 px wide with meshSize 180 gives
		// about 5.56 px per step.
		float bmp_width = sourceBitmap.getWidth();
		float bmp_height = sourceBitmap.getHeight();

		int index = 0;
		for (int y = 0; y <= meshSize; y++) {
			float fy = (float) y * bmp_height / cellCount;
			for (int x = 0; x <= meshSize; x++) {
				float fx = (float) x * bmp_width / cellCount;
				setPoint(meshPoints, index, fx, fy);
				setPoint(originalPoints, index, fx, fy);
				index += 1;
			}
		}
		// Aliasing rather than copying means touch edits show up in meshPoints without any sync
		// step.
		warpedPoints = meshPoints;
	}

	public void setMode(int mode_input) {
		mode = mode_input;
	}

	private static void setPoint(float[] dst, int index, float x, float y) {
		dst[index * 2 + 0] = x;
		dst[index * 2 + 1] = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (sourceBitmap != null && !sourceBitmap.isRecycled() && clearPaint != null) {
			int canvas_width = getWidth();
			int canvas_height = getHeight();
			float bmp_width = sourceBitmap.getWidth();
			float bmp_height = sourceBitmap.getHeight();

			// fit the bitmap to the larger view dimension and center it
			scale = (float) Math.max(canvas_width, canvas_height) / (float) Math.max(bmp_width, bmp_height);
			offsetX = (canvas_width - bmp_width * scale) / 2f;
			offsetY = (canvas_height - bmp_height * scale) / 2f;
			Matrix canvas_matrix = new Matrix();
			canvas_matrix.postScale(scale, scale);
			canvas_matrix.postTranslate(offsetX, offsetY);
			canvas.concat(canvas_matrix);
			canvas.drawBitmapMesh(
					sourceBitmap,
					meshSize,
					meshSize,
					meshPoints,
					0,
					null,
					0,
					null);

			// paint white over the margins around the bitmap
			Matrix invert_matrix = new Matrix(canvas_matrix);
			invert_matrix.invert(invert_matrix);
			clipRect.set(0, 0, offsetX, canvas_height);
			invert_matrix.mapRect(clipRect);
			canvas.drawRect(clipRect, whitePaint);
			clipRect.set(canvas_width - offsetX, 0, canvas_width, canvas_height);
			invert_matrix.mapRect(clipRect);
			canvas.drawRect(clipRect, whitePaint);
			clipRect.set(0, 0, canvas_width, offsetY);
			invert_matrix.mapRect(clipRect);
			canvas.drawRect(clipRect, whitePaint);
			clipRect.set(0, canvas_height - offsetY, canvas_width, canvas_height);
			invert_matrix.mapRect(clipRect);
			canvas.drawRect(clipRect, whitePaint);
			if (showMesh) {
				 int renderdepth=1;
				 int q=1;
				 for(int k=0;k<meshPoints.length-2;k+=2) {
					 if(q%renderdepth!=0) {
						 float x1 = meshPoints[k];
						 float y1 = meshPoints[k + 1];
						 float x2 = meshPoints[k + 2];
						 float y2 = meshPoints[k + 3];
						 canvas.drawLine(x1, y1, x2, y2, linePaint);
					 }
					 q++;
				 }
				int mesh_counter = 1;   //not used yet
				for(int k=0;k<meshPoints.length-203;k+=2){
					mesh_counter++;
				}
				// Marks every vertex with linePaint so the grid's current shape is visible.
				canvas.drawPoints(meshPoints,linePaint);
			}
		}
		if(showCircle) {
			// Drawn after concat, so circleX and circleY are in bitmap coordinates like the touch
			// point. The invalidate keeps requesting frames for as long as the ring is shown.
			canvas.drawCircle(circleX, circleY, radius, circlePaint);
			invalidate();
		}
	}

	// moves mesh points near (px, py) back toward their original positions
	private void pushPoints(float px, float py) {
		// Each vertex moves by (original - current) * warpVal, with warpVal falling from 1 at the
		// touch to 0 at meshSize/2. Example, meshSize 180: a vertex 45 px away goes halfway back,
		// one at the touch returns fully, and one 90 px or more away stays put.
		if (warpedPoints == null) return;
		float warpRadius = meshSize/2;
		float[] points = warpedPoints;
		float[] orig_points = originalPoints;
		int index;
		int step = 2;
		// Starting at rowStride skips the first row, stopping before rowStride*meshSize skips the
		// last, and the modulo test skips each row's first and last vertex, so the image border
		// never moves.
		for(index = rowStride; index < rowStride * meshSize; index += step) {
			if(index % rowStride == 0 || index % rowStride == meshSize + gridRows){
				continue;
			}
			float cx = points[index + 0];
			float cy = points[index + 1];
			float cdx = px - cx;
			float cdy = py - cy;
			float ox = orig_points[index + 0];
			float oy = orig_points[index + 1];
			float ox_d = ox - cx;
			float oy_d = oy - cy;
			double rad = Math.sqrt(cdx*cdx + cdy*cdy);
			float warpVal = (float) (1.0 - (rad / warpRadius));
			if (warpVal < 0.0f) warpVal = 0.0f;
			ox_d *= warpVal;
			oy_d *= warpVal;
			ox = cx + ox_d;
			oy = cy + oy_d;
			warpedPoints[index + 0] = ox;
			warpedPoints[index + 1] = oy;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int event_action = event.getAction();
		if (event_action == MotionEvent.ACTION_DOWN) {
			// Clearing on a new press keeps the drag direction from mixing strokes.
			touchHistory.clear();
		}
		// view coordinates to bitmap coordinates
		float[] touch_point = {-offsetX/scale + event.getX()/scale,
							   -offsetY/scale + event.getY()/scale};
		matrix.mapPoints(touch_point);
		int tx = (int) touch_point[0];
		int ty = (int) touch_point[1];

		touchPixelX=tx;
		touchPixelY=ty;
		circleX=touch_point[0];
		circleY=touch_point[1];

		// push nearby points away from the touch point
		if(mode==1) {
			// Animates the ring for 500 ms: RadiusUpdateListener sets the radius on each frame and
			// RingAnimationListener hides the ring when the animation ends.
			ValueAnimator valueAnimator = ValueAnimator.ofInt(0, ty);
			valueAnimator.setDuration(500L);
			valueAnimator.addUpdateListener(new RadiusUpdateListener(this));
			valueAnimator.addListener(new RingAnimationListener(this));
			valueAnimator.start();
			float mx = touch_point[0];
			float my = touch_point[1];
			if (warpedPoints != null) {
				// Integer division: meshSize 180 gives 90. With scalar 0.05, a vertex 45 px away
				// moves 0.5*0.05 = 2.5% of its distance away from the touch. Each event, MOVE
				// included, applies this again, so holding a finger still keeps pushing.
				float warpRadius = meshSize/2;
				float warpScalar = 0.05f;
				float[] points = warpedPoints;
				float cx;
				float cy;
				float dx;
				float dy;

				double rad;
				float warpVal;
				float xVal;
				float yVal;
				int index;
				int step = 2;
				for(index = rowStride; index < rowStride * meshSize; index += step) {
					if(index % rowStride == 0 || index % rowStride == meshSize + gridRows){
						continue;
					}
					cx = points[index + 0];
					cy = points[index + 1];
					dx = mx - cx;
					dy = my - cy;
					rad = Math.sqrt(dx*dx + dy*dy);
					warpVal = (float) (1.0 - (rad / warpRadius));
					if (warpVal < 0.0f) warpVal = 0.0f;
					warpVal *= warpScalar;
					xVal = warpVal * dx;
					yVal = warpVal * dy;
					xVal = cx - xVal;
					yVal = cy - yVal;
					dragDeltaX = warpVal * dx;
					warpedPoints[index + 0] = xVal;
					warpedPoints[index + 1] = yVal;
				}
			}
		}

		// pull nearby points toward the touch point
		if(mode==0) {
			float mx = touch_point[0];
			float my = touch_point[1];
			if (warpedPoints != null) {
				float warpRadius = meshSize/2;
				float warpScalar = 0.05f;
				float[] points = warpedPoints;
				float cx;
				float cy;
				float dx;
				float dy;
				double rad;
				float warpVal;
				float xVal;
				float yVal;
				int index;
				int step = 2;
				for(index = rowStride; index < rowStride * meshSize; index += step) {
					if(index % rowStride == 0 || index % rowStride == (meshSize + gridRows)){
						continue;
					}
					cx = points[index + 0];
					cy = points[index + 1];
					dx = mx - cx;
					dy = my - cy;
					rad = Math.sqrt(dx*dx + dy*dy);
					warpVal = (float) (1.0 - (rad / warpRadius));
					if (warpVal < 0.0f) warpVal = 0.0f;
					warpVal *= warpScalar;
					xVal = warpVal * dx;
					yVal = warpVal * dy;
					// The same weights as the push mode but with the sign reversed, so vertices
					// step toward the touch.
					xVal = cx + xVal;
					yVal = cy + yVal;
					warpedPoints[index + 0] = xVal;
					warpedPoints[index + 1] = yVal;
					dragDeltaX = warpVal * dx;
				}
			}
		}
		// drag nearby points along the averaged swipe direction
		if(mode==2) {
			touchX = touch_point[0];
			touchY = touch_point[1];
			if (warpedPoints != null) {
				touchHistory.add(new PointF(touchX, touchY));
				// Keeps at most 10 samples, so the direction follows the recent part of the swipe.
				if(touchHistory.size()>10) {
					touchHistory.remove(0);
				}
				if(touchHistory.size()>=2) {
					pointX= touchHistory.get(0).x;
					float prevY = touchHistory.get(0).y;
					float cdx = 0;
					float cdy = 0;
					// The summed deltas add up to last minus first sample, and are then divided by
					// the sample count, not the count of deltas. Example: ten samples each 4 px to
					// the right give 36 / 10 = 3.6.
					for(historyIndex = 1; historyIndex <touchHistory.size(); historyIndex++) {
						currentX = touchHistory.get(historyIndex).x;
						pointY = touchHistory.get(historyIndex).y;
						cdx += currentX - pointX;   //add swipe vector
						cdy += pointY - prevY;
						prevY = pointY;
						pointX = currentX;
					}
					cdx /= touchHistory.size();
					cdy /= touchHistory.size();
					float warpRadius = meshSize/2;
					// Continuing the example with meshSize 180: a vertex at the touch gets 0.5 and
					// moves 1.8 px, while one 45 px away gets 0.25 and moves 0.9 px.
					float warpScalar = 0.50f;
					float[] points = warpedPoints;
					int index;
					int step = 2;
					for(index = rowStride; index < rowStride * meshSize; index += step) {
						if(index % rowStride == 0 || index % rowStride == (meshSize + gridRows)){
							continue;
						}
						pointX = points[index + 0];
						pointY = points[index + 1];
						float dx = touchX - pointX;
						float dy = touchY - pointY;
						double rad = Math.sqrt(dx*dx + dy*dy);
						float warpVal = (float) (1.0 - (rad / warpRadius));
						if (warpVal < 0.0f) warpVal = 0.0f;
						warpVal *= warpScalar;

						warpedPoints[index + 0] = pointX + cdx*warpVal;
						warpedPoints[index + 1] = pointY + cdy*warpVal;
					}
				}
			}
			// Hides any ring left on by an earlier push touch.
			showCircle = false;
		}

		if(mode==3) {  // restore brush
			float mx = touch_point[0];
			float my = touch_point[1];
			pushPoints(mx, my);
			showCircle = false;
		}
		invalidate();
		// Consuming every event keeps MOVE and UP events coming for the rest of the stroke.
		return true;
	}

	/**
	 * The cast needs an animator built with ofInt, as the push mode uses.
	 */
	class RadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		final WarpView view;

		RadiusUpdateListener(WarpView warpView) {
			view = warpView;
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator valueAnimator) {
			view.radius = (Integer) valueAnimator.getAnimatedValue();
			view.showCircle = true;
			view.invalidate();
		}
	}

	/**
	 * Behaves the same as RadiusUpdateListener.
	 */
	class RadiusAnimationListener implements ValueAnimator.AnimatorUpdateListener {

		final WarpView view;

		RadiusAnimationListener(WarpView warpView) {
			view = warpView;
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator valueAnimator) {
			view.radius = (Integer) valueAnimator.getAnimatedValue();
			view.showCircle = true;
			view.invalidate();
		}
	}

	/**
	 * Shows the ring when the animation starts and hides it on end, cancel or repeat.
	 */
	class RingAnimationListener implements Animator.AnimatorListener {

		final WarpView view;

		RingAnimationListener(WarpView warpView) {
			this.view = warpView;
		}

		@Override
		public final void onAnimationCancel(Animator animator) {
			this.view.showCircle = false;
			this.view.invalidate();
		}

		@Override
		public final void onAnimationEnd(Animator animator) {
			this.view.showCircle = false;
			this.view.invalidate();
		}

		@Override
		public final void onAnimationRepeat(Animator animator) {
			this.view.showCircle = false;
			this.view.invalidate();
		}

		@Override
		public final void onAnimationStart(Animator animator) {
			this.view.showCircle = true;
			this.view.invalidate();
		}
	}

	/**
	 * Same show and hide behavior as RingAnimationListener.
	 */
	class RingAnimationStateListener implements Animator.AnimatorListener {
		final WarpView view;
		RingAnimationStateListener(WarpView warpView) {
			view = warpView;

		}

		@Override
		public final void onAnimationStart(Animator animator) {
			view.showCircle = true;
			view.invalidate();
		}

		@Override
		public final void onAnimationRepeat(Animator animator) {
			view.showCircle = false;
			view.invalidate();
		}

		@Override
		public final void onAnimationEnd(Animator animator) {
			view.showCircle = false;
			view.invalidate();
		}

		@Override
		public final void onAnimationCancel(Animator animator) {
			view.showCircle = false;
			view.invalidate();
		}
	}

}
