/*
 * Draws a texture into the default framebuffer as a quad. The quad is letterboxed or pillarboxed
 * so the texture keeps its aspect ratio inside the view. Call init() first on the GL thread.
 * updateTextureSize and updateViewSize each recompute the quad's corners, and renderTexture draws
 * with the latest corners.
 */
package com.daltaro.thirdparty.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D texture over the view, scaled to fit inside it with its aspect ratio kept.
 */
public class TextureRenderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texcoord;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_Position = a_position;\n" +
            "  v_texcoord = a_texcoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
            "}\n";

    /**
     * The quad's bottom corners sample v = 1 and its top corners v = 0, so the texture's first row
     * is drawn at the top. The corners run bottom-left, bottom-right, top-left, top-right, the
     * order a triangle strip needs.
     */
    private static final float[] TEX_VERTICES = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private static final float[] POS_VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final int FLOAT_SIZE_BYTES = 4;

    private int program;
    private int texSamplerHandle;
    private int texCoordHandle;
    private int posCoordHandle;

    private FloatBuffer texVertices;
    private FloatBuffer posVertices;

    private int viewWidth;
    private int viewHeight;
    private int texWidth;
    private int texHeight;

    /** Builds the shader program; call on the GL thread with a current context. */
    public void init() {
        program = GlHelper.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);

        texSamplerHandle = GLES20.glGetUniformLocation(program, "tex_sampler");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_texcoord");
        posCoordHandle = GLES20.glGetAttribLocation(program, "a_position");

        texVertices = floatBuffer(TEX_VERTICES);
    }

    public void updateTextureSize(int texWidth, int texHeight) {
        this.texWidth = texWidth;
        this.texHeight = texHeight;
        computeOutputVertices();
    }

    public void updateViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        computeOutputVertices();
    }

    public void renderTexture(int texId) {
        // Framebuffer 0 is the window surface, so the draw lands on screen even if another
        // framebuffer was bound before.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(program);
        GlHelper.checkGlError();

        // The viewport covers the whole view; the letterboxing comes from the quad's corners, not
        // from the viewport.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GlHelper.checkGlError();

        // With blending off, the texture's alpha does not mix with the black clear colour.
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texVertices);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(posCoordHandle, 2, GLES20.GL_FLOAT, false, 0, posVertices);
        GLES20.glEnableVertexAttribArray(posCoordHandle);
        GlHelper.checkGlError();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GlHelper.checkGlError();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GlHelper.checkGlError();
        // The sampler reads texture unit 0, the unit the texture was bound to just above.
        GLES20.glUniform1i(texSamplerHandle, 0);

        // The clear paints the bars around the quad opaque black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Four vertices as a triangle strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** The quad fills the view on the texture's longer side and is centred on the other. */
    private void computeOutputVertices() {
        // A zero or negative size falls back to the full-view quad; this also avoids dividing by
        // zero.
        if (viewWidth <= 0 || viewHeight <= 0 || texWidth <= 0 || texHeight <= 0) {
            posVertices = floatBuffer(POS_VERTICES);
            return;
        }
        float imgAspectRatio = texWidth / (float) texHeight;
        float viewAspectRatio = viewWidth / (float) viewHeight;
        float relativeAspectRatio = viewAspectRatio / imgAspectRatio;
        float x0, y0, x1, y1;
        // For example, a 1080x1920 texture (ratio 0.5625) in a 1920x1080 view (ratio 1.778) gives
        // a relative ratio of 3.16. The quad then spans x from -0.316 to 0.316 at full height.
        if (relativeAspectRatio > 1.0f) {
            x0 = -1.0f / relativeAspectRatio;
            y0 = -1.0f;
            x1 = 1.0f / relativeAspectRatio;
            y1 = 1.0f;
        } else {
            // For example, a 1920x1080 texture in a 1080x1920 view gives a relative ratio of
            // 0.316. The quad spans full width and y from -0.316 to 0.316.
            x0 = -1.0f;
            y0 = -relativeAspectRatio;
            x1 = 1.0f;
            y1 = relativeAspectRatio;
        }
        posVertices = floatBuffer(new float[] {x0, y0, x1, y0, x0, y1, x1, y1});
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads vertex data from native memory, so the buffer is direct and in native byte
        // order. Its position is reset to 0 so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
