/*
 * Turns an RGB texture into bytes laid out for glReadPixels in the chosen colour format.
 * surfaceCreated() must run with the GL context current before drawFrame(); it compiles the shader
 * and builds a full-screen quad. drawFrame() then draws that quad once over a viewport sized for
 * the layout.
 */
package com.ralvarex.videoutils.code.render;

import android.opengl.GLES20;

import com.ralvarex.videoutils.EncoderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 把 RGB 纹理按要求的格式写进当前帧缓冲，glReadPixels 读出来就是自上而下的行：
 * RGBA 原样（上下翻转）；I420/NV12/NV21 时每个 RGBA 像素装 4 个字节，读取尺寸为 w/4 × h*3/2
 */
public class RGBToYUVRender {
    private static final String VERTEX = "attribute vec4 aPos;\nvoid main(){gl_Position=aPos;}";
    /**
     * Each fragment (x, y) writes bytes 4x..4x+3 of output row y. Rows below the source height
     * hold the luma of pixels 4x+k; later rows hold chroma byte c = (y-height)*width + 4x + k.
     * I420 takes the first (width/2)*(height/2) chroma bytes as U and the rest as V. NV12 and NV21
     * interleave the two, with even bytes U for NV12 and V for NV21. Each chroma value samples the
     * top-left pixel of its 2x2 block, using BT.601 limited-range coefficients, and mode 0 flips
     * rows vertically.
     */
    private static final String FRAGMENT = "#ifdef GL_FRAGMENT_PRECISION_HIGH\nprecision highp float;\n#else\nprecision mediump float;\n#endif\n"
            + "uniform sampler2D tex;uniform vec2 size;uniform int mode;\n"
            + "vec4 px(float x,float y){return texture2D(tex,vec2((x+0.5)/size.x,1.0-(y+0.5)/size.y));}\n"
            + "float Y(vec4 c){return 0.257*c.r+0.504*c.g+0.098*c.b+0.0625;}\n"
            + "float U(vec4 c){return -0.148*c.r-0.291*c.g+0.439*c.b+0.5;}\n"
            + "float V(vec4 c){return 0.439*c.r-0.368*c.g-0.071*c.b+0.5;}\n"
            + "float chroma(float c){float hw=size.x*0.5;float q=hw*size.y*0.5;bool isU;float p;\n"
            + " if(mode==1){isU=c<q;p=isU?c:c-q;}else{p=floor(c/2.0);isU=(mod(c,2.0)<0.5)==(mode==2);}\n"
            + " vec4 s=px(mod(p,hw)*2.0,floor(p/hw)*2.0);return isU?U(s):V(s);}\n"
            + "float byteAt(vec2 f,float k){if(f.y<size.y)return Y(px(f.x*4.0+k,f.y));return chroma((f.y-size.y)*size.x+f.x*4.0+k);}\n"
            + "void main(){vec2 f=floor(gl_FragCoord.xy);if(mode==0){gl_FragColor=px(f.x,f.y);return;}\n"
            + " gl_FragColor=vec4(byteAt(f,0.0),byteAt(f,1.0),byteAt(f,2.0),byteAt(f,3.0));}";

    /**
     * Any value other than I420, NV12 or NV21 gives mode 0, a plain RGBA copy.
     */
    private int colorformat = EncoderUtils.RGBA;
    private int program = 0, aPos, uTex, uSize, uMode;
    private int srcW, srcH, dstW, dstH;
    private FloatBuffer quad;

    public void setColorformat(int colorformat) {
        this.colorformat = colorformat;
    }

    public void surfaceCreated(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        srcW = srcWidth;
        srcH = srcHeight;
        dstW = dstWidth;
        dstH = dstHeight;
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        aPos = GLES20.glGetAttribLocation(program, "aPos");
        uTex = GLES20.glGetUniformLocation(program, "tex");
        uSize = GLES20.glGetUniformLocation(program, "size");
        uMode = GLES20.glGetUniformLocation(program, "mode");
        float[] v = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        quad = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(v).position(0);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private int mode() {
        if (colorformat == EncoderUtils.I420) {
            return 1;
        } else if (colorformat == EncoderUtils.NV12) {
            return 2;
        } else if (colorformat == EncoderUtils.NV21) {
            return 3;
        }
        return 0;
    }

    public void drawFrame(int textureId, long timestampUs) {
        int mode = mode();
        if (mode == 0) {
            GLES20.glViewport(0, 0, dstW, dstH);
        } else {
            // Each fragment carries four bytes, so rows are dstW/4 wide and half again as many
            // rows are added for chroma. An 8x4 frame gives a 2x6 viewport: 48 bytes = 8*4*3/2,
            // with rows 4-5 holding I420 U bytes 0-7 and V bytes 8-15. dstW must be a multiple of
            // 4 for every byte to be covered.
            GLES20.glViewport(0, 0, dstW / 4, dstH * 3 / 2);
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uTex, 0);
        // The shader splits rows by the source size while the viewport uses the destination size,
        // so the byte layout fits only when the two are equal.
        GLES20.glUniform2f(uSize, srcW, srcH);
        GLES20.glUniform1i(uMode, mode);
        GLES20.glEnableVertexAttribArray(aPos);
        // A stride of 8 means two floats per vertex; the four corners drawn as a strip cover the
        // whole viewport.
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 8, quad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPos);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
