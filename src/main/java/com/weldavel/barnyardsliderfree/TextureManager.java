/*
 * Loads image assets into OpenGL ES 1.x textures cached by asset path, so each path is uploaded
 * once. loadTexture uploads at once on the calling thread; requestTexture returns an unloaded
 * placeholder and queues it, and processPending uploads one queued request per call, so it must
 * run where the GL context is current. A semaphore guards the queue shared between them.
 */
package com.weldavel.barnyardsliderfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager 
{
	public class Texture
	{
		private int textureId;
		public boolean loaded;
			
		Texture ()
		{
			loaded=false;
		}
		
		Texture (String imagePath,boolean filter) throws IOException
		{
			load (imagePath,filter);
		}
		
		private void generateTextureId ( )
		{
			int[] textureIds = new int[1];
			gl.glGenTextures(1, textureIds, 0);
			textureId=textureIds[0];
		}
		
		public void bind ( )
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		}
		
		public void load (String imagePath,boolean filter) throws IOException
		{
			// Allocates a fresh GL name on each call, binds it and uploads level 0, then recycles
			// the bitmap because GL now holds the pixels.
			generateTextureId ( );
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			Bitmap bmp = loadFlippedBitmap (imagePath);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			bmp.recycle();
			System.gc();

			// Filtered textures get linear sampling with default wrapping; unfiltered ones get
			// nearest sampling, and clamping stops texels wrapping in from the opposite edge.
			if (filter)
			{
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			}
			else
			{
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
			}
			
			// Set only after a successful upload; an IOException leaves it false.
			loaded=true;
		}
	}
    
	private HashMap <String,Texture> textures;
    private Context context;
    private GL10 gl;

    TextureManager (Context context,GL10 gl)
    {
    	this.context=context;
    	this.gl=gl;
    	textures=new HashMap<String, Texture>();
    	lock=new Semaphore (1);
    	pending=new ArrayList<TextureRequest> ();    	
    }
    
    private Bitmap loadFlippedBitmap (String assetsFilename) throws IOException
    {
    	InputStream is = context.getAssets().open(assetsFilename);
    	Bitmap bmp = BitmapFactory.decodeStream(is);
    	is.close();
    	
    	// Flip image    	
    	Matrix matrix = new Matrix();
    	// Mirrors the rows so the image's bottom row is uploaded first and lands at t=0, matching
    	// OpenGL's bottom-left texture origin.
    	matrix.setScale (1.0f, -1.0f);
    	Bitmap flipped = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);   	    	
        bmp.recycle();
    	
    	return flipped;
    }
    
    public class TextureRequest
    {
    	public String path;
    	public Texture texture;
    	public boolean filter;
    }
    
    Semaphore lock;
    ArrayList <TextureRequest> pending;
    
    Texture requestTexture (String imagePath)
    {
    	Texture texture = textures.get(imagePath);
		if ( texture == null )
		{
			TextureRequest request = new TextureRequest ( );
			// Queued requests always use linear filtering.
			request.filter = true;
    		request.path = imagePath;
    		request.texture = new Texture ( ) ;
    		
    		// Serializes this add against processPending, which reads and removes from the same
    		// list.
    		lock.acquireUninterruptibly();
    		pending.add(request);
    		textures.put(imagePath, request.texture);
    		lock.release();
    		
    		texture=request.texture;
		}
    	
    	return texture;
    }
    
    Texture loadTexture ( String imagePath,boolean filter )
    {
    	Texture texture = textures.get(imagePath);
		if ( texture == null )
		{
			try
	    	{
	    		texture = new Texture (imagePath,filter);
	    		if ( texture != null )
	    		{
	    			textures.put(imagePath, texture);
	    		}
	    	}
	    	catch (IOException ioEx)
	    	{
	    		ioEx.printStackTrace();
	    		// A missing or unreadable asset is not cached, so a later call for the same path
	    		// retries.
	    		texture = null;
	    	}
		}
    	
    	return texture;
    }
    
    void processPending ( )
    {
    	lock.acquireUninterruptibly();
    	
    	// Handles at most one request per call, so repeated calls drain the queue one upload at a
    	// time; a failed request is still removed, leaving its Texture unloaded but cached.
    	if ( pending.size() >= 1 )
    	{
    		TextureRequest request = pending.get(0);
    		try
    		{
    			request.texture.load(request.path,request.filter);
    		}
    		catch (IOException ioEx)
	    	{
	    		ioEx.printStackTrace();
	    	}
    		pending.remove(0);
    	}
    	
    	lock.release();
    }
}
