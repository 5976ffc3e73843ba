/*
 * Runs Destroy and InitNative under one class-wide lock, and can replace the shared m_objCtrl with
 * a synchronized list.
 */
package com.netease.l10.cc;

import com.EasyMovieTexture.EasyMovieTexture;

public class NewCCWrapperOpenGL extends CCWrapperOpenGL {
	public static void ResetArrayList(){
		m_objCtrl = new NewCCWrapperOpenGLArrayList<>();
	}

	public void Destroy() {
		synchronized (NewCCWrapperOpenGL.class)
		{
			super.Destroy();
		}
	}

	public int InitNative( EasyMovieTexture texture ) {
		synchronized(NewCCWrapperOpenGL.class)
		{
			return super.InitNative(texture);
		}
	}
}
