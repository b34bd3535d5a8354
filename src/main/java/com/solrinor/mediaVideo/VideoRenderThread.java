/*
 * Plays decoded video: a render thread takes VideoFrame objects from the shared FrameQueue, paces
 * them by each frame's time value, and draws them either by handing Y/U/V planes to a GL renderer
 * or by copying RGB data into a bitmap painted on a SurfaceView canvas. When the queue is empty
 * the loop waits on MediaActivity.render_Lock, so whatever fills the queue must notify that lock.
 * stopRender sets a flag, notifies and interrupts to end the loop. Touches on the container are
 * handled here too: a single tap shows the control bar after a delay, a one-finger drag pans while
 * zoomed, and a two-finger pinch zooms between 1x and 4x. Zoom and pan results go to the GL
 * renderer and to the activity's handler as messages.
 */
package com.solrinor.mediaVideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

import com.solrinor.camera.MediaActivity;
import com.solrinor.util.MResource;
import com.solrinor.util.UtilParam;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Although this class extends Thread, startRender runs it inside a separate Thread that wraps it,
 * and run keeps looping only while the current thread is that wrapper. Calling start() on this
 * object directly would make run exit at once.
 */
public class VideoRenderThread extends Thread {
	private final String tag = VideoRenderThread.class.getSimpleName();

	/**
	 * Volatile because stopRender clears it from another thread, and clearing it is what makes the
	 * run loop's condition fail.
	 */
	private volatile Thread renderThread;

	private long lastRenderedNanos = 0;
	/**
	 * The loading message is sent once, after the first time the loop wakes from waiting on
	 * render_Lock.
	 */
	private boolean showLoading = true;

	/**
	 * In the GL path, the last polled frame is kept so getFrameBitmap can convert it into a
	 * snapshot.
	 */
	private VideoFrame pendingFrame = null;
	private Object frameLock = new Object();
	/**
	 * While this is true, the render loop keeps the current pendingFrame instead of replacing it.
	 */
	private boolean isReadingFrame = false;
	/**
	 * Counts each frame the loop polls, in both render paths.
	 */
	public int frameCount = 0;
	/**
	 * framePts and lastPts are used only when VIDEO_TYPE is 1, where the delay before a frame is
	 * the difference between consecutive pts values.
	 */
	public long framePts = 0;
	public long lastPts = 0;

	/**
	 * Sliding average of per-frame drawing times in nanoseconds, used by the Surface path to
	 * shorten its sleep.
	 */
	private class FrameTimer {
		ArrayList<Integer> samples = new ArrayList<Integer>();
		public final int windowSize = 30;
		private int count = 0, total = 0;

		/**
		 * Once the list grows past 30 entries the oldest is dropped, so total covers the last 30
		 * samples and count stops growing at 30.
		 */
		public void addSample(int t) {
			samples.add(t);
			total += t;
			if (samples.size() > windowSize) {
				int head = samples.remove(0);
				total -= head;
			} else {
				count++;
			}
		}

		public int average() {
			if (count == 0)
				return 0;
			// Integer nanoseconds become whole milliseconds; for example samples of 5,000,000 and
			// 7,000,000 give 12,000,000 / 2 = 6,000,000, which returns 6.
			return (total / count) / 1000000;
		}
	}

	MediaActivity activity;
	VideoLib videoDecoder;
	private int videoWidth, videoHeight;

	public Bitmap frameBitmap;
	RelativeLayout container;

	/**
	 * OpenGL渲染
	 */
	VideoGLSurfaceView glView;
	GLFrameRenderer glRenderer;

	/**
	 * Surface渲染
	 */
	SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	SurfaceCallback surfaceCallback;
	private int surfaceWidth, surfaceHeight;

	public static View renderView;// 播放的控件
	private Canvas canvas;
	Matrix scaleMatrix;

	// 缩放
	private float panX = 0, panY = 0;
	/**
	 * Guards the pan offset shared by translateToFocus and panBy.
	 */
	Object zoomLock = new Object();
	public boolean isZoomed = false;
	/**
	 * The timer is created on a first tap and fires 220 ms later to decide whether that tap was a
	 * plain click.
	 */
	Timer clickTimer = null;
	/**
	 * Reset to 0 by the timer task, by a third quick tap, and when two fingers touch.
	 */
	int clickCount = 0;// 点击次数
	private boolean pendingClick = false;// 单击未响应时
	private VelocityTracker velocityTracker;
	private float touchScale;
	private int lastTouchX;
	private int lastTouchY;
	private long lastDownTime;
	private boolean isTouchActive = false;

	/**
	 * -1 means no pointer is being tracked for dragging.
	 */
	private int activePointerId = -1;

	private int pointerLimit = 1;

	/**
	 * 手指触摸事件监听
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Events are routed by finger count. One finger is handled only while no pinch is
			// running. Two fingers cancel any pending tap and go to the scale detector. Any other
			// count, including one finger during a pinch, is consumed and ignored.
			int pointerCount = event.getPointerCount();
			if (pointerCount==1&&!isScaling){
				//只适用于单指操作
				Log.e(tag,"pointerCount == 1!");
				try {
					// A down event that starts at a screen edge is consumed without starting a tap
					// or drag.
					if ((event.getAction()==MotionEvent.ACTION_DOWN)&&(event.getEdgeFlags()!=0)) {
						return true;
					}
					if (velocityTracker == null) {
						velocityTracker = VelocityTracker.obtain();
					}

					velocityTracker.addMovement(event);
					final int action = event.getAction();
					switch (action & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							Log.i("View", "ACTION_DOWN111111!");
							final float xx = event.getX();
							final float yy = event.getY();
							Log.i("View", "x===" + xx + ",y====" + yy);
							isTouchActive = true;
							pendingClick = true;
							Log.i("View", "ACTION_DOWN!");
							++clickCount;
							Log.e("View", "downCount=" + clickCount);
							long current = System.currentTimeMillis();
							// A down within 200 ms of the last recorded down is treated as a
							// repeat tap and schedules no new timer. lastDownTime is set only in
							// the else branch, so the gap is always measured from the first tap of
							// the sequence. For example, downs at 0 ms and 150 ms give clickCount
							// 2, and the timer started at 0 ms still fires at 220 ms.
							if (current - lastDownTime < 200) {
								if (clickCount != 2) {
									if (clickCount > 2) {
										clickCount = 0;
										event.setAction(MotionEvent.ACTION_CANCEL);
									}
								}
								return true;
							} else {
								Log.e(tag, "定时去响应单击事件");
								clickTimer = new Timer();
								// The task runs on the Timer's own thread. It shows the bar only
								// if no drag has cleared pendingClick, then cancels its own timer
								// so each Timer runs once.
								clickTimer.schedule(new TimerTask() {

									@Override
									public void run() {
										if (pendingClick) {
											showControlBar();
										}
										clickCount = 0;
										clickTimer.purge();
										clickTimer.cancel();
									}
								}, 220);
								// Recorded only for downs that start a new tap sequence, together
								// with the drag starting point and the tracked pointer.
								lastDownTime = System.currentTimeMillis();
								final float x = xx;
								final float y = yy;
								lastTouchY = (int) y;
								lastTouchX = (int) x;
								activePointerId = event.getPointerId(0);
							}
							break;
						case MotionEvent.ACTION_UP:
							if (isTouchActive) {
								Log.i("View", "ACTION_UP!");
								activePointerId = -1;
								isTouchActive = false;
								if (velocityTracker != null) {
									velocityTracker.recycle();
									velocityTracker = null;
								}
							}
							break;
						case MotionEvent.ACTION_POINTER_UP:
							Log.i("View", "ACTION_POINTER_UP!");
							handlePointerUp(event);
							break;
						case MotionEvent.ACTION_MOVE:
							if (isTouchActive) {
								Log.i("View", "ACTION_MOVE!");
								// If activePointerId is not in the event, the resulting index is
								// invalid and the MotionEvent calls throw
								// IllegalArgumentException, which the catch below absorbs.
								final int pointe = event.findPointerIndex(activePointerId);
								final float y = event.getY(pointe);
								// A delta is the previous position minus the current one, so
								// dragging right gives a negative movex. The last position is
								// updated on every move, so the 10 px threshold applies to each
								// event and not to the total. A move from x=100 to x=105 gives -5
								// and is ignored, so slow drags never pan.
								final int moveY = (int) (lastTouchY - y);
								lastTouchY = (int) y;

								final float x = event.getX(pointe);
								final int movex = (int) (lastTouchX - x);
								lastTouchX = (int) x;
								Log.i("View", "movex=" + movex + ",movey=" + moveY);
								// A move larger than 10 px on either axis turns the touch into a
								// drag: the pending tap is dropped and the view pans at the
								// current zoom.
								if (Math.abs(movex) > 10 || Math.abs(moveY) > 10) {
									pendingClick = false;
									panBy(movex, moveY, previousScale);
								}
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							if (isTouchActive) {
								Log.i("View", "ACTION_CANCEL!");
								activePointerId = -1;
								isTouchActive = false;
								if (velocityTracker != null) {
									velocityTracker.recycle();
									velocityTracker = null;
								}
							}
							break;
					}

				} catch (IllegalArgumentException e) {
					Log.e("ImageOriginPager-error", "IllegalArgumentException 错误被活捉了！");
					e.printStackTrace();
				}
			}else if (pointerCount == 2) {
				Log.e(tag,"pointerCount == 2");
				pendingClick = false;
				clickCount = 0;
				isTouchActive = false;
				if (clickTimer != null) {
					clickTimer.purge();
					clickTimer.cancel();
				}
				if (scaleDetector != null) {
					return scaleDetector.onTouchEvent(event);
				}
			}else {
				return true;
			}

			return true;
		}
	};

	private float previousScale = 1f;
	float currentScale = 1f;
    boolean isScaling = false;

	boolean isStopped = false;

	// 缩放Lister
	ScaleGestureDetector scaleDetector = null;

	private boolean isStopRequested = false;
	FrameQueue frameQueue = FrameQueue.getInstance();

	/**
	 * Creates and inserts views and finds the container through the activity, so it must run on
	 * the UI thread. The native decoder is initialised for the given video size before the view is
	 * built.
	 */
	public VideoRenderThread(MediaActivity activity, int videoWidth, int videoHeight) {
		super();

		isReadingFrame = false;
		framePts = 0;
		lastPts = 0;
		videoDecoder = null;
		pendingFrame = null;

		this.activity = activity;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.videoDecoder = new VideoLib();
		this.videoDecoder.InitDecoder(videoWidth, videoHeight);
		// RGB_565 uses 2 bytes per pixel, so every buffer copied into this bitmap must hold at
		// least videoWidth * videoHeight * 2 bytes.
		frameBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);

		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(MediaActivity.Surface_width,
				MediaActivity.Surface_height);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		container = (RelativeLayout) activity
				.findViewById(MResource.getIdByName(activity, "id", "process_view_layout"));
		container.setLayoutParams(videoParams);
		container.setOnTouchListener(touchListener);
		if (UtilParam.isSupportOpengl20) {
			// 支持OpenGLES 2.0 使用OpenGL功能
			glView = new VideoGLSurfaceView(activity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			glView.setLayoutParams(layoutParams);
			glRenderer = new GLFrameRenderer(glView, activity.myMatrixState);
			glRenderer.update(videoWidth, videoHeight);
			// The GLSurfaceView client version has to be set before setRenderer.
			glView.setEGLContextClientVersion(2);
			glView.setRenderer(glRenderer);
			// Index 0 puts the video behind the container's other children.
			container.addView(glView, 0);

		} else {

			// 不支持OpenGL 使用Surface功能

			surfaceWidth = MediaActivity.Surface_width;
			surfaceHeight = MediaActivity.Surface_height;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MediaActivity.Surface_width,
					MediaActivity.Surface_height);
			surfaceView = new SurfaceView(activity);
			surfaceView.setLayoutParams(layoutParams);
			surfaceView.setFocusable(false);
			surfaceHolder = surfaceView.getHolder();
			surfaceCallback = new SurfaceCallback();
			surfaceHolder.addCallback(surfaceCallback);
			container.addView(surfaceView, 0);

		}

		// The container's layout is replaced again with the same centred surface size.
		RelativeLayout.LayoutParams controllerParams = new RelativeLayout.LayoutParams(MediaActivity.Surface_width,
				MediaActivity.Surface_height - 0);
		controllerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(controllerParams);

		// The detector receives events only from the two-finger branch of touchListener.
		scaleDetector = new ScaleGestureDetector(activity, new ZoomListener());

	}

	private void resetVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else {
			velocityTracker.clear();
		}
	}

	private void ensureVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * The pointer index is taken from the bits of the action value. If the lifted pointer is the
	 * tracked one, tracking moves to the other pointer and the last position is reset to it, so
	 * the next move does not jump.
	 */
	private void handlePointerUp(MotionEvent event) {
		final int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)// 返回按下或收回处于第几个触摸点(从0开始)
				>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = event.getPointerId(actionIndex);// 返回指定索引的指针的唯一标识符

		if (pointerId == activePointerId) {
			// Only indices 0 and 1 are considered: lifting index 0 hands over to 1, and lifting
			// any other index hands over to 0.
			final int newPointerIndex = actionIndex == 0 ? 1 : 0;
			lastTouchY = (int) event.getY(newPointerIndex);
			lastTouchX = (int) event.getX(newPointerIndex);
			activePointerId = event.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	/**
	 * Does nothing while a render thread exists. After stopRender clears the reference, another
	 * call starts a new thread on the same object.
	 */
	public void startRender() {
		if (renderThread == null) {
			renderThread = new Thread(this);
			renderThread.start();
		}
	}

	/**
	 * The GL path converts pendingFrame's planes to RGB through the decoder and returns the shared
	 * frameBitmap, or null if there is no frame or the conversion throws. The Surface path returns
	 * the bitmap as last drawn.
	 */
	public Bitmap getFrameBitmap() {

		if (UtilParam.isSupportOpengl20) {

			// Raised for the whole conversion so the render loop keeps pendingFrame unchanged
			// meanwhile, and lowered on every exit path.
			isReadingFrame = true;
			if (pendingFrame != null) {

				try {
					// The sizes follow a 4:2:0 layout: 640x480 gives a Y buffer of 307,200 bytes,
					// U and V buffers of 76,800 bytes each, and 614,400 bytes of RGB_565 output.
					byte[] data_rgb = new byte[MediaActivity.vedio_width * MediaActivity.vedio_height * 2];
					byte[] byteRed = new byte[MediaActivity.vedio_width * MediaActivity.vedio_height];
					byte[] byteGreen = new byte[(int) (MediaActivity.vedio_width * MediaActivity.vedio_height * 0.25F)];
					byte[] byteBule = new byte[(int) (MediaActivity.vedio_width * MediaActivity.vedio_height * 0.25F)];

					// If a plane is larger than its target array, arraycopy throws and the method
					// returns null.
					System.arraycopy(pendingFrame.getY(), 0, byteRed, 0, pendingFrame.getY().length);
					System.arraycopy(pendingFrame.getU(), 0, byteGreen, 0, pendingFrame.getU().length);
					System.arraycopy(pendingFrame.getV(), 0, byteBule, 0, pendingFrame.getV().length);
					videoDecoder.DisplayYUV(data_rgb, byteRed, byteGreen, byteBule);
					ByteBuffer buffer = ByteBuffer.wrap(data_rgb);
					frameBitmap.copyPixelsFromBuffer(buffer);
				} catch (Exception e) {
					e.printStackTrace();
					isReadingFrame = false;
					return null;
				}
				isReadingFrame = false;
				return frameBitmap;
			} else {
				isReadingFrame = false;
				Log.e(tag, "vFrame_temp==null");
				return null;
			}
		} else {
			return frameBitmap;
		}
	}

	/**
	 * 重置界面
	 */
	public void resetView() {
		// Restores the 1x view: in GL the renderer scale is reset through applyScale(…, 1), which
		// also sends a 100% zoom message, and the pan offsets are cleared. In the Surface path the
		// matrix is rebuilt for the base surface size.
		Log.e(tag, "Surface_width=" + MediaActivity.Surface_width + ",Surface_height=" + MediaActivity.Surface_height);
		RelativeLayout.LayoutParams videoParams1 = new RelativeLayout.LayoutParams(MediaActivity.Surface_width,
				MediaActivity.Surface_height);
		videoParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(videoParams1);
		container.postInvalidate();
		if (UtilParam.isSupportOpengl20) {
			applyScale(MediaActivity.Surface_width, MediaActivity.Surface_height, 1);
			panX = 0;
			panY = 0;
			previousScale = 1;
			glRenderer.setTranlate(panX, panY);
			isZoomed = false;
			activity.isZoomIn = isZoomed;
		} else {

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MediaActivity.Surface_width,
					MediaActivity.Surface_height);
			surfaceView.setLayoutParams(layoutParams);
			scaleMatrix = new Matrix();// 新建一个矩阵
			final float scaleWidth = ((float) MediaActivity.Surface_width / videoWidth);
			final float scaleHeight = ((float) MediaActivity.Surface_height / videoHeight);
			scaleMatrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
			// canvas is non-null only once an earlier lockCanvas succeeded, so the immediate
			// redraw happens only after the loop has drawn at least once.
			if (canvas != null) {
				canvas = surfaceHolder.lockCanvas(new Rect(0, 0, MediaActivity.Surface_width,
						MediaActivity.Surface_height));
				if (canvas != null) {
					canvas.drawBitmap(frameBitmap, scaleMatrix, null);// 画出来
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}

	}

	public void resumeGL() {

		if (UtilParam.isSupportOpengl20) {
			// 支持OpenGLES2.0 使用OpenGL一系列功能
			if (glView != null) {
				glView.onResume();
			}
		}
	}

	public void pauseGL() {
		if (UtilParam.isSupportOpengl20) {
			// 支持OpenGLES2.0 使用OpenGL一系列功能
			if (glView != null) {
				glView.onPause();
			}
		}
	}

	/**
	 * The steps run in this order. The flag keeps a later first frame from sending the start
	 * message. notifyAll wakes a loop waiting on an empty queue. Clearing renderThread ends the
	 * loop's condition, and the interrupt breaks a wait that began before the reference was
	 * cleared.
	 */
	public void stopRender() {
		isStopRequested = true;
		synchronized (MediaActivity.render_Lock) {
			MediaActivity.render_Lock.notifyAll();
		}
		if (renderThread != null) {
			Thread moribund = renderThread;
			renderThread = null;
			moribund.interrupt();
			Log.i(tag, "Draw_Image已关闭=======================================================");
		}
		if (!UtilParam.isSupportOpengl20) {
			if (surfaceHolder != null) {
				surfaceHolder.removeCallback(surfaceCallback);
			}
		}
	}

	/**
	 * Runs on the wrapper thread from startRender until stopRender clears renderThread. Setting
	 * isPlay to false makes the first drawn frame send the start message.
	 */
	@Override
	public void run() {
		FrameTimer frameTimer = new FrameTimer();
		// 设置Bitmap的长和宽
		final float scaleWidth = ((float) surfaceWidth / videoWidth);
		final float scaleHeight = ((float) surfaceHeight / videoHeight);
		scaleMatrix = new Matrix();// 新建一个矩阵
		scaleMatrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		long time = 0;
		MediaActivity.isPlay = false;
		while (Thread.currentThread() == renderThread) {
			if (frameQueue.size() > 0) {
				frameCount++;
				if (UtilParam.isSupportOpengl20) {
					time = System.nanoTime();
					final VideoFrame vFrame = frameQueue.poll();
					// The frame is stored for snapshots only while no conversion is running, then
					// its planes go to the GL renderer. The pacing sleep and the release happen
					// while frameLock is still held.
					synchronized (frameLock) {
						if (!isReadingFrame)
							pendingFrame = vFrame;
						if (vFrame != null)
							glRenderer.update(vFrame.getY(), vFrame.getU(), vFrame.getV());
						time = System.nanoTime() - time;

						// The GL delay is the pts step, capped at 300 ms, when VIDEO_TYPE is 1;
						// otherwise the frame's own time value is the delay.
						long delayMills = 0;
						if (UtilParam.VIDEO_TYPE == 1) {
							if (vFrame != null) {
								framePts = vFrame.getTime();
							}
							// With a null frame framePts keeps its old value, so the step is 0. On
							// the first frame lastPts is 0, so the step is the full pts, capped at
							// 300.
							long pts_diff = framePts - lastPts;
							pts_diff = (pts_diff > 300) ? 300 : pts_diff;
							lastPts = framePts;
							delayMills = pts_diff;
						} else {
							delayMills = (vFrame != null) ? vFrame.getTime() : 0;

						}

						// The upload time and 1 ms are taken off. For example, pts 1000 then 1040
						// with a 3 ms upload gives 40 - 3 - 1 = 36 ms of sleep, and a negative
						// result means no sleep.
						delayMills = (delayMills - time / 1000000) - 1;
						if (delayMills > 0) {
							SystemClock.sleep(delayMills);
						}
						lastRenderedNanos = System.nanoTime();
						if (vFrame != null) {
							vFrame.release();
						}
					}
				} else {
					// The Surface path caps the pts step at 70 ms and subtracts the average
					// drawing time of recent frames instead of this frame's own time.
					final VideoFrame vFrame = frameQueue.poll();
					long delayMills = 0;
					if (UtilParam.VIDEO_TYPE == 1) {
						framePts = vFrame.getTime();
						long pts_diff = framePts - lastPts;
						pts_diff = (pts_diff > 70) ? 70 : pts_diff;
						lastPts = framePts;
						delayMills = pts_diff;
					} else {
						delayMills = vFrame.getTime();
					}
					delayMills -= frameTimer.average();
					// The sleep is never below 1 ms: a 40 ms step with a 12 ms average sleeps 28
					// ms, and a 5 ms step sleeps 1 ms.
					SystemClock.sleep((delayMills > 0) ? delayMills : 1);
					long startTime = System.nanoTime();
					// The frame's RGB data fills the shared bitmap, which is then drawn scaled to
					// the surface.
					ByteBuffer buffer = ByteBuffer.wrap(vFrame.getRgbData());
					frameBitmap.copyPixelsFromBuffer(buffer);
					try {
						// lockCanvas returns null while no surface exists, and any exception is
						// swallowed, so a frame can be dropped without drawing.
						canvas = surfaceHolder.lockCanvas(new Rect(0, 0, surfaceWidth, surfaceHeight));
						if (canvas != null) {
							canvas.drawBitmap(frameBitmap, scaleMatrix, paint);// 画出来
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					} catch (Exception e) {

					}
					lastRenderedNanos = System.nanoTime();
					// the previous frame's drawing time feeds the average
					frameTimer.addSample((int) time);
					time = System.nanoTime() - startTime;
					vFrame.release();
				}
				// Runs once per start, on the first frame drawn after run began, unless a stop was
				// requested. renderView is static, so the view removed may belong to an earlier
				// instance.
				if (!MediaActivity.isPlay && !isStopRequested) {
					MediaActivity.isPlay = true;
					try {
						// The views belong to the UI thread, so the old one is removed there.
						final View oldView = renderView;
						container.post(new Runnable() {
							@Override
							public void run() {
								container.removeViewInLayout(oldView);
							}
						});
					} catch (Exception e) {
					}
					// The active view is recorded so the next start can remove it, then the
					// activity is told rendering has begun.
					if (UtilParam.isSupportOpengl20) {
						renderView = glView;
					} else {
						renderView = surfaceView;
					}
					((MediaActivity) activity).handler.sendEmptyMessage(MResource.getIdByName(
							activity.getApplication(), "id", "ITK_MEDIA_START_RENDER"));
				}
			} else {
				// Reached only while the queue is empty. An interrupt or a wake without frames
				// just returns to the loop condition, which ends the loop once stopRender has
				// cleared renderThread.
				synchronized (MediaActivity.render_Lock) {
					try {
						MediaActivity.render_Lock.wait();
						if (showLoading) {
							activity.getHandler().sendEmptyMessage(MResource.getIdByName(activity.getApplication(), "id",
									"ITK_MEDIA_LOADING_DATA"));
							showLoading = false;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void applyScale(int width, int height, double scale) {
		Log.e(tag, "setScale!!!!!!!!!!!!!!!!!=======" + "width=" + width + ",height=" + height);
		// A scale of 0 only sends the zoom tip message and changes nothing else.
		if (scale != 0) {
			Message message = activity.getHandler().obtainMessage();
			// The handler receives the scale as a whole percentage, so 1.5 arrives as 150.
			message.arg1 = (int) (100 * scale);
			message.what = MResource.getIdByName(activity.getApplication(), "id", "ITK_MEDIA_ZOOM_IN_OR_OUT");
			activity.getHandler().sendMessage(message);
		} else {
			activity.getHandler().sendEmptyMessage(MResource.getIdByName(activity.getApplication(), "id", "ITK_MEDIA_ZOOM_TIP"));
			return;
		}

		if (UtilParam.isSupportOpengl20) {
			// The x scale carries the surface aspect ratio: 1920 x 1080 at scale 2 gives (1920 /
			// 1080) * 2 ≈ 3.56 for x and 2 for y and z.
			glRenderer.setScale((float) width / height * (float) scale, (float) scale, (float) scale);
		} else {
			// Without GL, zooming enlarges the SurfaceView itself and the matrix stretches the
			// video to the new size.
			surfaceWidth = width;
			surfaceHeight = height;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
			surfaceView.setLayoutParams(layoutParams);
			scaleMatrix = new Matrix();// 新建一个矩阵
			final float scaleWidth = ((float) width / videoWidth);
			final float scaleHeight = ((float) height / videoHeight);
			scaleMatrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例
			if (canvas != null) {
				canvas = surfaceHolder.lockCanvas(new Rect(0, 0, width, height));
				if (canvas != null) {
					canvas.drawBitmap(frameBitmap, scaleMatrix, null);// 画出来
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	class ZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
		/**
		 * Each event changes previousScale by the span difference divided by 500, so spreading the
		 * fingers from 300 to 400 px at 1x gives 1.2. The result is clamped to between 1 and 4.
		 * Reaching 1 clears the zoom flag and the pan offsets.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector sgd) {
			if (isScaling) {
				float p = sgd.getPreviousSpan();
				float c = sgd.getCurrentSpan();
				// Events are applied only between onScaleBegin and onScaleEnd.
				if (c < p) {
					// 缩小
					currentScale = previousScale - (p - c) / 500;
				} else {
					// 放大
					currentScale = previousScale + (c - p) / 500;
				}
				if (currentScale < 1) {
					currentScale = 1;
					isZoomed = false;
					panX = panY = 0;
					activity.isZoomIn = isZoomed;

				} else {

					if (currentScale > 4) {
						currentScale = 4;
					}
					isZoomed = true;
					activity.isZoomIn = isZoomed;
				}
				previousScale = currentScale;
				float x = sgd.getFocusX(); // 屏幕左上为原点
				float y = sgd.getFocusY();
				Log.e(tag, "previousSpan=====" + p + " , currentSpan===" + c);
				Log.e(tag, "scale=======" + currentScale + " , preScale=" + previousScale);
				// At the 4x limit the focus translation is skipped, so the renderer keeps its last
				// offset.
				if (currentScale != 4) {
					translateToFocus((int)x, (int)y, currentScale);
				}
				applyScale((int) (MediaActivity.Surface_width * currentScale),
						(int) (MediaActivity.Surface_height * currentScale), currentScale);
			}
			return true;
		}

		/**
		 * Marks a pinch in progress, which makes touchListener ignore single-finger events until
		 * onScaleEnd.
		 */
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			Log.e(tag, "onScaleBegin");
			isScaling = true;

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			Log.e(tag, "onScaleEnd!scale=" + currentScale);
			isScaling = false;
		}

	}

	/**
	 * Converts a focus point into an offset relative to the surface centre, scaled by 1 - 1/scale.
	 * At 1000 px width, x=750 and scale 2 give (250 / 500) * 0.5 = 0.25. The offset is added to
	 * the stored pan without changing it, and the result is sent to the renderer. When not zoomed,
	 * the renderer offset is reset to 0.
	 */
	public void translateToFocus(int focusX, int focusY, float scale) {
		synchronized (zoomLock) {
			if (isZoomed) {
				float halfWidth = MediaActivity.Surface_width / 2.0f;
				float halfHeight = MediaActivity.Surface_height / 2.0f;
				float dx = (focusX - halfWidth) / halfWidth * (1 - (1 / scale));
				float dy = (focusY - halfHeight) / halfHeight * (1 - (1 / scale));
				// Only the x offset is negated; y keeps its sign.
				dx = -dx;
				Log.e(tag, "xTran====" + dx + ",y====" + dy);
				// the stored pan offset is not changed here
				float tx = panX + dx;
				float ty = panY + dy;
				// Each axis is limited to ±(1 - 1/scale), which is ±0.5 at 2x and 0 at 1x.
				if (tx > (1 - (1 / scale))) {
					tx = (1 - (1 / scale));
				}
				if (tx < -(1 - (1 / scale))) {
					tx = -(1 - (1 / scale));
				}
				if (ty > (1 - (1 / scale))) {
					ty = (1 - (1 / scale));
				}
				if (ty < -(1 - (1 / scale))) {
					ty = -(1 - (1 / scale));
				}
				glRenderer.setTranlate(tx, ty);
			} else {
				glRenderer.setTranlate(0, 0);
			}
		}
	}

	/**
	 * Moves the stored pan by a pixel delta only while zoomed. The delta is normalised by the
	 * surface size and both axes are clamped to ±(1 - 1/scale).
	 */
	public void panBy(int dx, int dy, float scale) {
		if (isZoomed) {
			synchronized (zoomLock) {
				// touchListener passes previous minus current position, so dragging right 20 px on
				// a 1000 px surface gives dx = -20 and adds 0.02 to panX.
				float tx = -dx / (float) MediaActivity.Surface_width;
				float ty = dy / (float) MediaActivity.Surface_height;
				panX += tx;
				panY += ty;
				if (panX > (1 - (1 / scale))) {
					panX = (1 - (1 / scale));
				}
				if (panX < -(1 - (1 / scale))) {
					panX = -(1 - (1 / scale));
				}
				if (panY > (1 - (1 / scale))) {
					panY = (1 - (1 / scale));
				}
				if (panY < -(1 - (1 / scale))) {
					panY = -(1 - (1 / scale));
				}
				glRenderer.setTranlate(panX, panY);
			}
		}
	}

	/**
	 * Surface载入状态变化的监听
	 */
	class SurfaceCallback implements SurfaceHolder.Callback {

		/**
		 * All three callbacks are empty: drawing does not wait for surface events, and the render
		 * loop simply gets no canvas until a surface exists. The instance is kept so stopRender
		 * can unregister it.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

	}

	/**
	 * Only sends a handler message, so it can be called from the tap Timer's thread while the
	 * handler does the UI work.
	 */
	public void showControlBar() {
		// 显示操作栏
		Log.e(tag,"showControllerPopWindow");
		activity.getHandler().sendEmptyMessage(MResource.getIdByName(activity.getApplication(), "id", "ITK_MEDIA_SHOW_CONTROL_BAR"));
	}

}
