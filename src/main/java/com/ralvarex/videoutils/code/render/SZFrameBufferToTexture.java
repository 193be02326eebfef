/*
 * Owns one GL framebuffer whose colour attachment is an RGBA texture, with an optional 16-bit
 * depth renderbuffer. Creation is lazy: setFboSize only records the size and drops old objects,
 * and the next bindRenderToTextureFramebuffer builds them. That bind also saves the current
 * binding, binds this framebuffer and clears it. unBindRenderToTextureFramebuffer restores the
 * saved binding, after which getTextureId gives the drawn texture. Every call needs the GL context
 * current on the calling thread.
 */
package com.ralvarex.videoutils.code.render;

import android.opengl.GLES20;

/**
 * 帧缓冲 FBO，颜色附件是一张纹理；画进 FBO 的内容可作为纹理再用
 */
public class SZFrameBufferToTexture {
    private final boolean withDepth;
    private int width, height;
    private int frameBufferId = 0, textureId = 0, depthBufferId = 0;
    /**
     * A single slot filled at each bind, so a second bind before unBind replaces the binding that
     * unBind will restore.
     */
    private final int[] oldFrameBuffer = new int[1];

    public SZFrameBufferToTexture() {
        this(false);
    }

    /** withDepth：渲染引擎直接画进来时需要深度缓冲 */
    public SZFrameBufferToTexture(boolean withDepth) {
        this.withDepth = withDepth;
    }

    public void setFboSize(int width, int height) {
        // The same size with live objects keeps them. Any other call frees them, so the next bind
        // rebuilds at the new size.
        if (this.width == width && this.height == height && frameBufferId != 0) {
            return;
        }
        destroyFramebuffer();
        this.width = width;
        this.height = height;
    }

    private void createFramebuffer() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Linear filtering without mipmaps plus clamp-to-edge keeps the texture complete in GLES
        // 2.0 even when the sizes are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        if (withDepth) {
            GLES20.glGenRenderbuffers(1, ids, 0);
            depthBufferId = ids[0];
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBufferId);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthBufferId);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void bindRenderToTextureFramebuffer() {
        if (frameBufferId == 0) {
            createFramebuffer();
        }
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFrameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void unBindRenderToTextureFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFrameBuffer[0]);
    }

    /**
     * Stays 0 until the first bind creates the objects, and again after destroyFramebuffer.
     */
    public int getTextureId() {
        return textureId;
    }

    public void destroyFramebuffer() {
        if (frameBufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            if (depthBufferId != 0) {
                GLES20.glDeleteRenderbuffers(1, new int[]{depthBufferId}, 0);
            }
        }
        // Zeroing the ids is what makes the next bind call createFramebuffer again.
        frameBufferId = textureId = depthBufferId = 0;
    }
}
