/*
 * An ImageView that is its own click listener: the constructor registers it, and each tap forwards
 * REQUEST_CHANGE_PHOTO to the EditorListener set through setEditorListener.
 */
package com.beldetix.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The head image of the personal info screen. A tap asks the listener to change the photo.
 */
public class TataPhotoEditorView extends ImageView implements View.OnClickListener {

	/**
	 * Request type: change the photo.
	 */
	private static final int REQUEST_CHANGE_PHOTO = 1;

	private EditorListener mListener;

	public interface EditorListener {
		public void onRequest(int type);
	}

	public TataPhotoEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set in the constructor, so a later setOnClickListener on this view replaces the
		// forwarding to the listener.
		setOnClickListener(this);
	}

	public void setEditorListener(EditorListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the bitmap; null leaves the view empty.
	 */
	public void setPhotoBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			setImageDrawable(null);
		} else {
			setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps made before a listener is set are ignored.
		if (mListener != null) {
			mListener.onRequest(REQUEST_CHANGE_PHOTO);
		}
	}

}
