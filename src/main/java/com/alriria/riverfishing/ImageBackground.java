package com.alriria.riverfishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

// ImageBackground displays a background image that fills the entire background while retaining the aspect ratio
// of the original image.
public class ImageBackground extends View {
	private static final String LOG_TAG = "ImageBackground";

	// Minimum width required to display the hi-resolution bitmap.
	private static final int HI_RES_MIN_WIDTH = 400;
	
	// Members.
	private Context remoteContext = null;
    private String remoteImageFile = null;
	private Bitmap imageBitmap;
	private int imageResource;
	private Rect srcRect;
	private Rect destRect;

	// Constructors.
	public ImageBackground(Context context) {
		super(context);
		init(context, null);
	}
	
	public ImageBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public ImageBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	// init parses the attributes of the image view.
	// context  => current context.
	// attrs    => attributes parsed from the container object.
	private void init(Context context, AttributeSet attrs) {
		// No attributes when created from code.
		if (attrs == null) {
			return;
		}
		// Only the first "src" attribute is used; a value that is not a resource reference leaves
		// imageResource at 0.
		int attrCount = attrs.getAttributeCount();
		for (int i = 0; i < attrCount; ++i) {
			String name = attrs.getAttributeName(i);
			if (name.equals("src")) {
				imageResource = attrs.getAttributeResourceValue(i, 0);
				break;
			}
		}		
	}
	
	public void setRemoteImage(Context remoteContext, String remoteImageFile) {
	    this.remoteContext = remoteContext;
	    this.remoteImageFile = remoteImageFile;
	}
	
	/**
	 * A bitmap set here is drawn as is, and onDraw skips decoding while it stays non-null.
	 */
	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
		srcRect = null;
	}
	
	public void setImageResource(int imageResource) {
		// A new resource id, or no bitmap yet, clears the cached bitmap and its crop so the next
		// onDraw decodes again; the same id keeps the existing bitmap.
		if (imageBitmap == null || this.imageResource != imageResource) {
			this.imageResource = imageResource;
			imageBitmap = null;
			srcRect = null;
		}
	}
	
	// onDraw draws the image filling the entire canvas.
	// canvas       => canvas that receives the image.
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Get the drawable dimensions.
		int destWidth = getWidth();
		int destHeight = getHeight();
		
		// Create bitmap if that hasn't been passed in.
		if (imageBitmap == null) {
            
		    Context context = getContext();
		    
		    // Setup the bitmap options.
		    BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;    // Allow the native heap to be used for memory allocation.
			options.inInputShareable = true;
			 
			// If the canvas is narrow default to a smaller bitmap size.
			if (destWidth < HI_RES_MIN_WIDTH) {
				// Half width and height, a quarter of the pixels: an 800x1200 image decodes as
				// 400x600.
				options.inSampleSize = 2;
			}
            
			try {
			    // Use the remote context's resources if one is set.
		        if (remoteContext != null && remoteImageFile != null) {
		            Resources contextResources = remoteContext.getResources();
		            if (contextResources != null) {
                        // The drawable is looked up by name inside the remote package's resources.
                        int resourceId = contextResources.getIdentifier(remoteImageFile, "drawable", remoteContext.getPackageName());
                        imageBitmap = BitmapFactory.decodeResource(contextResources, resourceId, options);
		            }
		        }
			    else {
    			    Resources contextResources = context.getResources();
    			    if (contextResources != null) {
    			        imageBitmap = BitmapFactory.decodeResource(contextResources, imageResource, options);
    			    }
			    }
			}
			catch (OutOfMemoryError e) {
				// On failure imageBitmap stays null, so nothing is drawn this pass and the next
				// onDraw tries to decode again.
				if (context instanceof Activity) {
					showOutOfMemoryMessage((Activity)context);
				}
			}
		}
		
		// Setup the rects that determine how the image is drawn.
		if (imageBitmap != null) {
		    // Setup the destination rect.
		    if (destRect == null) {
		        // destRect is computed once, from the view size at the first draw that has a
		        // bitmap; srcRect again for each new image.
		        destRect = new Rect(0,0,destWidth,destHeight);
		    }
		    
			// Create a rect that will capture as much of the image as will fit completely on the drawable
			// while retaining the image's aspect ratio.
			if (srcRect == null) {
				
				int sourceWidth = imageBitmap.getWidth();
				int sourceHeight = imageBitmap.getHeight();
				
				// For a 1000x500 image (2.0) in a 480x800 view (0.6), adjustedWidth = 500*0.6 = 300,
				// leftOffset = 350, and columns 350..650 are drawn.
				float sourceAspectRatio = (float)sourceWidth / sourceHeight;
				float destAspectRatio = (float)destWidth / destHeight;
				
				Log.i(LOG_TAG, "Image Width: " + sourceWidth + ", " + 
							   "Image Height: " + sourceHeight + ", " +
							   "Destination Width: " + destWidth + ", " +
							   "Destination Height: " + destHeight);
				
				// Determine if the source image is wider than display area.
				if (sourceAspectRatio > destAspectRatio) {
					// Crop the left-to-right sides of the image.
					int adjustedWidth = (int)(sourceHeight * destAspectRatio);
					int leftOffset = (sourceWidth - adjustedWidth) / 2;
					srcRect = new Rect(leftOffset, 0, sourceWidth - leftOffset, sourceHeight);
				}
				else {
					// Crop the bottom of the image.
					int adjustedHeight = (int)(sourceWidth / destAspectRatio);
					// The image keeps its full width and stays top-aligned. For a 520x900 image in
					// a 480x640 view (0.75), adjustedHeight = 520/0.75 = 693, so rows 0..693 are
					// drawn.
					srcRect = new Rect(0, 0, sourceWidth, adjustedHeight);
				}
			}
			
			// Scale the bitmap to fill the drawable.
			canvas.drawBitmap(imageBitmap, srcRect, destRect, null);
		}
	}
	
	// showOutOfMemoryMessage displays an alert with a message that instructs the user to free up some memory.
	// parent => parent window.
	private void showOutOfMemoryMessage(Activity parent) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle("Low Memory");
		// Not cancelable, so Ok is the only way out, and it finishes the activity.
		builder.setCancelable(false);
		builder.setMessage("Your phone does not currently have enough memory to run Big Sport Fishing. " +
						   "Try freeing up some additional memory by restarting your phone, closing " +
						   "any other apps you have running or removing apps you don't use.");
		
		builder.setPositiveButton("Ok",
			new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	parent.finish();
	                }
        	}
		);

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	// recycleBitmap recycles the contained bitmap if it has been allocated.
	public void recycleBitmap() {
		if (imageBitmap != null) {
			imageBitmap.recycle();
		}
		// Cleared even when already null, so the next onDraw decodes afresh instead of drawing a
		// recycled bitmap.
		imageBitmap = null;
	}
}
