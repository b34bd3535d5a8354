package com.solrinor.mediaVideo;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Frames on their way from the stream to the render thread. When the renderer falls behind, the
 * oldest frames are dropped so the picture stays current.
 */
public class FrameQueue {

    private static final int MAX_FRAMES = 30;
    private static final FrameQueue instance = new FrameQueue();

    private final ConcurrentLinkedQueue<VideoFrame> frames = new ConcurrentLinkedQueue<VideoFrame>();

    public static FrameQueue getInstance() {
        return instance;
    }

    public void offer(VideoFrame frame) {
        frames.offer(frame);
        while (frames.size() > MAX_FRAMES) {
            frames.poll();
        }
    }

    public VideoFrame poll() {
        return frames.poll();
    }

    public int size() {
        return frames.size();
    }

    public void clear() {
        frames.clear();
    }
}
