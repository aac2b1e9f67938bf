package com.beldetix.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.beldetix.R;
import com.beldetix.commons.TataUtils;

/**
 * Once text is set, draws a nine-patch badge sized to the text in place of the image.
 */
public class TataImageView extends ImageView {
	private String mText;
	/** Whether the badge for mText has been set as the image since the last setText. */
	private boolean mBadgeSet;
	public TataImageView(Context context) {
		super(context);
	}
	public TataImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TataImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		
			if (mText == null) {
				super.onDraw(canvas);
			} else {
				// The text size is TataImageButton's shared bottom font size, filled from the
				// screen density on the first draw of either class.
				TataImageButton.definiteTextSize(getContext());
				showNinePatch(canvas, mText, Color.BLACK,
				TataImageButton.mFont_Botton_Size, R.drawable.tata_commons_newmsg,getContext());
			}
		
	}
	 private void showNinePatch(Canvas canvas, String text
		      , int textcolocr, int textsize,int resid,Context context) {
		   int x_gap = 3 ;
		   int y_gap = 3 ;
			Bitmap stringBitmap = TataUtils.createBitmapFromString(text,
					textcolocr, textsize,-1);
			int textWidth = stringBitmap.getWidth();
			int textHight = stringBitmap.getHeight();
			Paint mPaint = new Paint();
			// The badge is 3px larger than the rendered text in each direction.
			Bitmap bitmap = TataUtils.creatNinePatchBitmapWithoutText(resid, textWidth + x_gap, textHight+ y_gap, context);
			// Set once per text, so the view takes the badge's size: setting an image invalidates
			// the view, and doing it on every draw would redraw it without end.
			if (!mBadgeSet) {
				mBadgeSet = true;
				setImageBitmap(bitmap);
			}
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
			mPaint.setTextSize(textsize);
			mPaint.setAntiAlias(true);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(Color.WHITE);
			// The baseline sits at 0.7 of the badge height, so a height of 20 gives 14.
			canvas.drawText(text, bitmap.getWidth()/2, (int)(bitmap.getHeight()*1.4F)/2  , mPaint);
	 }

	 public void setText(String text){
			mText = text;
			mBadgeSet = false;
			invalidate();
	}
}
