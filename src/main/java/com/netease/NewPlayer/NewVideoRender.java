/*
 * Draws one video frame per refresh across the whole surface and blends an RGBA overlay from the
 * player on top of it, as a GLSurfaceView renderer. onSurfaceCreated compiles a shader for
 * hardware or software decoding, uploads a quad into a VAO with VBO and EBO, creates the video
 * texture and the overlay texture, and passes the video texture to the player before Load.
 * onDrawFrame limits the rate, refreshes the video texture, sets the mainTex uniform again when
 * the video size changes, copies overlay pixels while holding the player's read lock, and draws
 * the quad. Destroy stops the player and deletes the GL objects those callbacks created.
 */
package com.netease.NewPlayer;

import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public  class NewVideoRender implements GLSurfaceView.Renderer {

    private static String TAG = "opengl-demos";
    private static int BYTES_PER_FLOAT = 4;
    private static int BYTES_PER_INT = 4;

    /**
     * Each vertex is 5 floats: x, y, z and then u, v. The v coordinate is 0 at the top edge, so
     * the first row of an uploaded image appears at the top of the screen. The stride used at
     * setup is 5 * 4 = 20 bytes.
     */
    private float[] m_Vertices = new float[]
            {
                    // positions          // texture coords
                     1.0f,  1.0f, 0.0f,   1.0f, 0.0f, // top right
                     1.0f, -1.0f, 0.0f,   1.0f, 1.0f, // bottom right
                    -1.0f, -1.0f, 0.0f,   0.0f, 1.0f, // bottom left
                    -1.0f,  1.0f, 0.0f,   0.0f, 0.0f  // top left
            };

    /**
     * Two triangles, 0-1-3 and 1-2-3, share the diagonal from vertex 1 to vertex 3 and together
     * cover the full quad, so 6 indices are drawn.
     */
    private int[] m_Indices = new int[]
            {
                    0,1,3,
                    1,2,3
            };

    //VAO,VBO ID，VAO封装了所有属性的“接口实现”对象，说明了数据如何进入顶点着色器，VBO解绑完所下次使用的时候重新绑定再来匹配属性
    private int[] m_Vaos = new int[1];                      // 一个顶点数组对象
    private int[] m_Vbos = new int[1];                      // 一个顶点缓冲对象
    private int[] m_Ebos = new int[1];
    //纹理单元ID
    private int[] m_TextureObjIds = new int[2];

    //OpenGL Program ID
    private int m_Program;                                         // 程序环境(shader 容器)
    /**
     * -1 never equals a real video size, so the first playing frame always sets mainTex.
     */
    private int lastWidth=-1;
    private int lastHeight=-1;
    int screenWidth=0;
    int screenHeight=0;

    /**
     * With -30 the first frame sees a very large elapsed time, so it never sleeps.
     */
    private long startTime= -30;

    /**
     * -1 together with the null buffer forces an allocation when the first nonzero overlay size
     * arrives.
     */
    private int byteBufferWidth = -1;
    private int byteBufferHeight= -1;
    private ByteBuffer dataBuffer = null;

    // vertex shader 顶点着色器
    private String m_VertextShaderSource = ""
            + "#version 300 es\n"
            + "layout (location = 0) in vec3 aPos;\n"
            + "layout (location = 1) in vec2 aTexCoord;\n"
            + "uniform vec4 mainTex;\n"
            + "out vec2 TexCoord;\n"
            + "out vec2 GameCoord;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position =vec4(aPos,1.0);\n"
            + "    TexCoord=mainTex.xy*aTexCoord.xy+mainTex.zw;\n"
            + "    GameCoord=aTexCoord.xy*vec2(1,-1)+vec2(0,1);\n"
            + "}\n";
    // fragment shader 片元着色器
    private String m_FragmentShaderSource = ""
            + "#version 300 es\n"
            + "#extension GL_OES_EGL_image_external_essl3 : require \n"
            + "precision mediump float;\t\t\t\t\t  \t\n"
            + "out vec4 fragColor;\t \t\t\t \t\t  \t\n"
            + "in  vec2 TexCoord;\t \t\t\t \t\t  \t\n"
            + "in  vec2 GameCoord;\t \t\t\t \t\t  \t\n"
            + "uniform  samplerExternalOES texture2;\t    \n"
            + "uniform  sampler2D gameTexture;\t    \n"
            + "void main()                                  \n"
            + "{                                            \n"
            + "  vec4 videoColor=vec4(0,0,0,1);               \n"
            + "  if(TexCoord.x>0.0&&TexCoord.x<1.0&&TexCoord.y>0.0&&TexCoord.y<1.0)              \n"
            + "      videoColor=texture(texture2,TexCoord);\t    \n"
            + "  vec4 uiColor =texture(gameTexture,GameCoord);\t    \n"
            + "  fragColor.xyz =uiColor.xyz+(1.0f-uiColor.w)*videoColor.xyz;\t    \n"
            + "  fragColor.w =1.0f;\t    \n"
            + "}                                            \n";

    /**
     * Differs from the hardware shader only in that texture2 is a plain sampler2D and the OES
     * extension is not needed. Video texels outside the open range (0,1) become black. The overlay
     * uses premultiplied alpha: with ui.rgb 0.2, ui.a 0.25 and a video value of 0.8, the output is
     * 0.2 + 0.75 * 0.8 = 0.8, and output alpha is always 1.
     */
    private String m_SoftFragmentShaderSource = ""
            + "#version 300 es\n"
            + "precision mediump float;\t\t\t\t\t  \t\n"
            + "out vec4 fragColor;\t \t\t\t \t\t  \t\n"
            + "in  vec2 TexCoord;\t \t\t\t \t\t  \t\n"
            + "in  vec2 GameCoord;\t \t\t\t \t\t  \t\n"
            + "uniform  sampler2D texture2;\t    \n"
            + "uniform  sampler2D gameTexture;\t    \n"
            + "void main()                                  \n"
            + "{                                            \n"
            + "  vec4 videoColor=vec4(0,0,0,1);               \n"
            + "  if(TexCoord.x>0.0&&TexCoord.x<1.0&&TexCoord.y>0.0&&TexCoord.y<1.0)              \n"
            + "      videoColor=texture(texture2,TexCoord);\t    \n"
            + "  vec4 uiColor =texture(gameTexture,GameCoord);\t    \n"
            + "  fragColor.xyz =uiColor.xyz+(1.0f-uiColor.w)*videoColor.xyz;\t    \n"
            + "  fragColor.w =1.0f;\t    \n"
            + "}                                            \n";

    /**
     * GL reads vertex data from native memory, so a direct buffer in native byte order is needed.
     * 20 floats * 4 = 80 bytes.
     */
    private FloatBuffer m_VerticesBuffer = ByteBuffer
            .allocateDirect(m_Vertices.length * BYTES_PER_FLOAT)   // 需要堆外内存, 存储顶点集合
            .order(ByteOrder.nativeOrder())                 // 按照设备默认的字节序
            .asFloatBuffer();                               // 执行 FloatBuffer 视图

    private IntBuffer m_IndicesBuffer;

    private NewCCWrapperBackGround m_Player;
    private NewVideoFrameUtils m_VideoFrameUtils;

    /**
     * Fills both buffers and rewinds them to position 0, because glBufferData reads from the
     * buffer's current position.
     */
    public NewVideoRender(NewCCWrapperBackGround iPlayer,NewVideoFrameUtils iFrameUtils) {

        m_VerticesBuffer.put(m_Vertices).position(0);
        // 顶点 float 坐标有序向堆外内存存数据

        // indices

        m_IndicesBuffer =  ByteBuffer.allocateDirect(m_Indices.length * BYTES_PER_INT) .order(ByteOrder.nativeOrder())                 // 按照设备默认的字节序
                .asIntBuffer();                               // 执行 IntBuffer 视图
        m_IndicesBuffer.put(m_Indices).position(0);


        m_Player = iPlayer;
        m_VideoFrameUtils=iFrameUtils;
    }

    /**
     * Returns the compiled shader id, or 0 if glCreateShader fails or compilation fails. On a
     * compile failure it logs the info log and deletes the shader before returning.
     */
    private int LoadShader(int iShaderTypes, String iShaderSrc) {

        int tmpShaderID = 0;
        tmpShaderID = GLES30.glCreateShader(iShaderTypes);

        if (0 != tmpShaderID) {

            // 绑定 shader 源代码
            GLES30.glShaderSource(tmpShaderID, iShaderSrc);
            // 编译 shader
            GLES30.glCompileShader(tmpShaderID);

            final int[] tmpParams = new int[1];
            GLES30.glGetShaderiv(tmpShaderID, GLES30.GL_COMPILE_STATUS, tmpParams, 0);

            if (tmpParams[0] == 0) {
                Log.e(TAG, GLES30.glGetShaderInfoLog(tmpShaderID));
                GLES30.glDeleteShader(tmpShaderID);
                tmpShaderID = 0;
            }
        }

        return tmpShaderID;
    }

    /**
     * Must run on the thread that owns the GL context, because the deletes below use it. The
     * player's data is released before Stop. m_Player is set to null, so later frames only clear
     * the screen.
     */
    public  void Destroy()
    {
        if(m_Player!=null)
        {
            m_Player.destroyData();
            m_Player.Stop();
            m_Player=null;
        }
        GLES30.glDeleteVertexArrays(1, m_Vaos, 0);
        GLES30.glDeleteBuffers(1,m_Vbos,0);
        GLES30.glDeleteBuffers(1,m_Ebos,0);
        GLES30.glDeleteTextures(2,m_TextureObjIds,0);
        GLES30.glDeleteProgram(m_Program);

        m_VideoFrameUtils.DestroyAllResFinish();


    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Keeps frames at least 33 ms apart, which is about 30 per second. If the previous frame
        // started 20 ms ago, the thread sleeps 13 ms. The start time is taken after the sleep.
        long currW= System.currentTimeMillis()-startTime;
        if (currW<33)
        {
            try {
                Thread.sleep(33-currW);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        startTime= System.currentTimeMillis();
        //更新纹理
        if(null!=m_Player) {
            if (m_Player.IsPlaying()) {
                m_Player.UpdateVideoTexture();
                //判断视频大小是否和上次时一样
                if(lastWidth!=m_Player.GetVideoWidth()||lastHeight!=m_Player.GetVideoHeight())
                {
                    lastWidth=m_Player.GetVideoWidth();
                    lastHeight=m_Player.GetVideoHeight();
                    //计算参数
                    float[] params=m_Player.GetScaleAndOffset();
                    // In the vertex shader, mainTex.xy scales and mainTex.zw offsets the quad's
                    // texture coordinates. With params 0.5, 1, 0.25, 0, u runs from 0.25 to 0.75.
                    // When the scale is above 1, coordinates fall outside 0 to 1, and the fragment
                    // shader paints those pixels black.
                    int  tmpUniformIndex=  GLES30.glGetUniformLocation(m_Program,"mainTex");

                    //设定参数
                    GLES30.glUniform4f    ( tmpUniformIndex ,  params[0],params[1],params[2],params[3]);
                }
            }
        }
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);                    // 清理颜色缓存
        if(null!=m_Player) {
            //设置采样器对应的纹理单元
            GLES30.glUniform1i(GLES30.glGetUniformLocation(m_Program, "texture2"), 0);
            GLES30.glUniform1i(GLES30.glGetUniformLocation(m_Program, "gameTexture"), 1);

            GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
            //判断是否硬解码
             if (m_Player.GetHardwareDecode()) {
                GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, m_TextureObjIds[0]);
            }
            else {

                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, m_TextureObjIds[0]);
            }
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);

            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, m_TextureObjIds[1]);
            //获取RGBA数据，转纹理
            int width;
            int height;
            //线程锁
            m_Player.RLock();
            width = m_Player.getDataWidth();
            height = m_Player.getDataHeight();
            if (width != 0 && height != 0) {
                // The buffer is reallocated only when the size changes. For example, 1280x720 at 4
                // bytes per pixel is 3,686,400 bytes.
                if(width!=byteBufferWidth||height!=byteBufferHeight||dataBuffer==null) {
                    byteBufferWidth=width;
                    byteBufferHeight=height;
                    dataBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
                }
                m_Player.getData(dataBuffer);

            }
            //释放线程锁
            m_Player.RUnlock();
            // The upload happens after the unlock and goes to the texture bound on the active
            // unit, which is unit 1 with m_TextureObjIds[1], the overlay. If the size is 0, the
            // previous overlay contents stay in place.
            if (width != 0 && height != 0) {

               GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, dataBuffer);
            }
            GLES30.glUseProgram(m_Program);

            // Binding the VAO restores both attribute pointers and the element buffer, so the
            // index offset 0 refers to m_Ebos[0].
            GLES30.glBindVertexArray(m_Vaos[0]);

            GLES30.glDrawElements(GLES30.GL_TRIANGLES, 6, GLES30.GL_UNSIGNED_INT, 0);

        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        screenWidth=width;
        screenHeight=height;
        // The viewport covers the whole surface, and the quad's -1 to 1 positions stretch to fill
        // it.
        GLES30.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Without a player, no program, geometry or textures are created, and onDrawFrame only
        // clears.
        if(null!=m_Player){
            int tmpVertexShaderId = LoadShader(GLES30.GL_VERTEX_SHADER, m_VertextShaderSource);
            // The fragment shader must match the texture type that the player fills:
            // samplerExternalOES for hardware decoding, sampler2D otherwise.
            int tmpFragmentSharderId = LoadShader(GLES30.GL_FRAGMENT_SHADER,
                    m_Player.GetHardwareDecode() ? m_FragmentShaderSource : m_SoftFragmentShaderSource);
            int tmpProgram = GLES30.glCreateProgram();
            if (0 != tmpProgram)
            {
                // 将顶点着色器加入到程序
                GLES30.glAttachShader(tmpProgram, tmpVertexShaderId);
                // 将片元着色器加入到程序中
                GLES30.glAttachShader(tmpProgram, tmpFragmentSharderId);
                // 链接着色器程序
                GLES30.glLinkProgram(tmpProgram);
                // 删除着色器
                GLES30.glDeleteShader(tmpVertexShaderId);
                // The shaders can be deleted once they are attached. GL keeps them until the
                // program is deleted.
                GLES30.glDeleteShader(tmpFragmentSharderId);

                final int[] tmpParams = new int[1];
                GLES30.glGetProgramiv(tmpProgram, GLES30.GL_LINK_STATUS, tmpParams, 0);
                // On a failed link the method returns before any geometry or textures are set up,
                // and m_Program keeps its previous value.
                if (tmpParams[0] == 0) {
                    Log.e(TAG, "tmpProgram linked error");
                    Log.e(TAG, GLES30.glGetProgramInfoLog(tmpProgram));
                    // 关联错误, 删除程序
                    GLES30.glDeleteProgram(tmpProgram);
                    return;
                }

                m_Program = tmpProgram;
                // The new program's mainTex is set on the next frame, whatever the video size.
                lastWidth=-1;
                lastHeight=-1;
            }
            else
            {
                return;
            }


            GLES30.glGenVertexArrays(1,m_Vaos,0);  //创建VAO
            GLES30.glGenBuffers(1, m_Vbos,0);       // 创建顶点缓冲对象
            GLES30.glGenBuffers(1, m_Ebos,0);
            // Any buffer and attribute setup done while this VAO is bound is recorded in it.
            GLES30.glBindVertexArray(m_Vaos[0]);  //绑定VAO    (现在所有的时间都处于绑定了的状态，能配置好的属性会被自动存储进去，下一次直接绑定VAO就能匹配上了)

            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, m_Vbos[0]);  //绑定VBO
            GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, m_Vertices.length * BYTES_PER_FLOAT, m_VerticesBuffer, GLES30.GL_STATIC_DRAW);  //拷贝数据到现存上(从上至下分别是GPU，VBO类型，数据大小，拷贝源的指针，存储方式(静态不变/频繁更改))

            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, m_Ebos[0]);
             //拷贝索引数据到显存上
            GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER,  m_Indices.length* BYTES_PER_INT, m_IndicesBuffer, GLES30.GL_STATIC_DRAW);

            // Attribute 0 is the 3 position floats at offset 0. Attribute 1, below, is the 2
            // texture floats at offset 3 * 4 = 12 bytes. Both use a 20-byte stride.
            GLES30.glVertexAttribPointer(0,3,GLES30.GL_FLOAT,false,5 * BYTES_PER_FLOAT, 0);               //自动将显存上的数据发到顶点着色器上
            GLES30.glEnableVertexAttribArray( 0 );     // 起用顶点属性数组（默认是不开启的）

            GLES30.glVertexAttribPointer(1,2,GLES30.GL_FLOAT,false,5 * BYTES_PER_FLOAT, 3 * BYTES_PER_FLOAT);               //自动将显存上的数据发到顶点着色器上
            GLES30.glEnableVertexAttribArray( 1 );     // 起用顶点属性数组（默认是不开启的）

            // GL_ARRAY_BUFFER can be unbound because each attribute pointer has already captured
            // the VBO. The element buffer stays bound because the VAO stores that binding.
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);  //绑定VBO解绑

            GLES30.glBindVertexArray(0);

            // Textures are generated again when the stored names are not textures of this GL
            // context, as after the context was lost.
            if (m_TextureObjIds[0]==0 || !GLES30.glIsTexture(m_TextureObjIds[0]))
            {
                // The video texture's target must match the decoding mode chosen for the shader
                // above.
                if(m_Player.GetHardwareDecode())
                {
                    // 创建纹理对象
                    GLES30.glGenTextures(1, m_TextureObjIds, 0);

                    // m_TextureObjIds[0] 绑定到 GL_TEXTURE0, GL_TEXTURE0 是第一个纹理图层
                    // m_TextureObjIds[1] 绑定到 GL_TEXTURE1, GL_TEXTURE1 是第二个纹理图层
                    GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, m_TextureObjIds[0]);
                    // 设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
                    GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                            GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_NEAREST);
                    // 设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
                    GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                            GLES30.GL_TEXTURE_MAG_FILTER,GLES30.GL_LINEAR);
                    // 设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
                    GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                            GLES30.GL_TEXTURE_WRAP_S,GLES30.GL_CLAMP_TO_EDGE);
                    // 设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
                    GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                            GLES30.GL_TEXTURE_WRAP_T,GLES30.GL_CLAMP_TO_EDGE);
                }
                else {
                    // 创建纹理对象
                    GLES30.glGenTextures(1, m_TextureObjIds, 0);

                    // m_TextureObjIds[0] 绑定到 GL_TEXTURE0, GL_TEXTURE0 是第一个纹理图层
                    // m_TextureObjIds[1] 绑定到 GL_TEXTURE1, GL_TEXTURE1 是第二个纹理图层
                    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, m_TextureObjIds[0]);
                    // 设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
                    GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,
                            GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_NEAREST);
                    // 设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
                    GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,
                            GLES30.GL_TEXTURE_MAG_FILTER,GLES30.GL_LINEAR);
                    // 设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
                    GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                            GLES30.GL_TEXTURE_WRAP_S,GLES30.GL_CLAMP_TO_EDGE);
                    // 设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
                    GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                            GLES30.GL_TEXTURE_WRAP_T,GLES30.GL_CLAMP_TO_EDGE);
                }
                // Writes the second id into index 1 of the same array. This overlay texture is
                // always a plain GL_TEXTURE_2D.
                GLES30.glGenTextures(1, m_TextureObjIds, 1);

                // m_TextureObjIds[0] 绑定到 GL_TEXTURE0, GL_TEXTURE0 是第一个纹理图层
                // m_TextureObjIds[1] 绑定到 GL_TEXTURE1, GL_TEXTURE1 是第二个纹理图层
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, m_TextureObjIds[1]);
                // 设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,
                        GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_NEAREST);
                // 设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
                GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,
                        GLES30.GL_TEXTURE_MAG_FILTER,GLES30.GL_LINEAR);
                // 设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                        GLES30.GL_TEXTURE_WRAP_S,GLES30.GL_CLAMP_TO_EDGE);
                // 设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                        GLES30.GL_TEXTURE_WRAP_T,GLES30.GL_CLAMP_TO_EDGE);
            }
            // The player receives the video texture id before Load, so it can direct decoded
            // frames into that texture.
            m_Player.SetSurfaceTextureID(m_TextureObjIds[0]);
            m_Player.Load();

        }

        // Sets the clear color that glClear uses each frame, which shows when the player is gone.
        // It is white with alpha 0.
        GLES30.glClearColor(1,1,1,0);
    }
}
