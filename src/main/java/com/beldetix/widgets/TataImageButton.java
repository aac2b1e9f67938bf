/*
 * Image view that, once it is given text, draws its image, a text label and an optional
 * message-count badge itself instead of using the default drawing. The setters store text, color,
 * offsets, alignment and count and request a redraw. Each draw first sizes the fonts from screen
 * density, then paints the bitmap, the text and the badge in that order, so the badge lands on
 * top.
 */
package com.beldetix.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.beldetix.R;
import com.beldetix.commons.TataUtils;

public class TataImageButton extends ImageView{
	public static final int ALIGN_BOTTOM = 0;
	/**
	 * 01 is octal for 1, so ALIGN_CENTER and ALIGN_TOP share the value 1 and both select the
	 * centered layout.
	 */
	public static final int ALIGN_CENTER = 01; 
	public static final int ALIGN_TOP = 1;
	/**
	 * Shared by every instance and by TataImageView. Both are zero until the first draw fills them
	 * from screen density.
	 */
	public static int mFont_Botton_Size = 0;
	public static int mFont_Center_Size = 0;
	
	private Bitmap mBitmap;
	private String  mText;
	private int mninepPatchdrawable_id = R.drawable.tata_mainapplication_newmsgbg;
	private Context mContext;
	private int mTextColor = Color.WHITE;
	private int mAlign = ALIGN_BOTTOM;
	private int mBackGroungResource = 0;
	private boolean FakeBoldText = false;
	private int mMessageNumber = 0;
	private int x_coordinate = 0;
	private int y_coordinate = 0;
	
	
	public TataImageButton(Context context) {
		super(context);
		mContext = context;
	}
	public TataImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TataImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Without text the view draws as a plain ImageView. With text, showBitmap paints the
		// drawable instead.
		if (mText == null) {
			super.onDraw(canvas);
		} else {
			definiteTextSize(getContext());
			showBitmap(canvas);
				showText(canvas);
				showMessageNumWithNinepatchOnButton(getContext(),canvas,mninepPatchdrawable_id,String.valueOf(mMessageNumber),Color.WHITE);
			}
	}
	public void setText(String text){
		setText(text, mTextColor,0,0);
	}
	
	public void setText(String text,int color){
		setText(text, color,0,0);
	}
	
	public void setText(String text,int color,int x,int y){
		mTextColor = color;
		mText = text;
		invalidate();
	    x_coordinate = x;
	    y_coordinate = y;
	}
	
	public void setAlign(int align){
		// Any value other than 1 falls back to bottom alignment.
		if(align != ALIGN_CENTER)
			align = ALIGN_BOTTOM;
		mAlign = align;
	}
	
	public void setBackground(int resourceId){
		mBackGroungResource = resourceId;
	}
	
	public void setNumber(int num){
		mMessageNumber = num;
		invalidate();
	}
	
	public void setTextColor(int color){
		mTextColor = color; 
	}
	
	
	private void showText(Canvas canvas) {
		int hight_button = getHeight();
		int width_button = getWidth();
		Paint paint = TataUtils.getPaint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setFakeBoldText(FakeBoldText);
		paint.setColor(mTextColor);
		int yTextOffset = 0;
		switch (mAlign) {
		case ALIGN_BOTTOM:
			paint.setTextSize(mFont_Botton_Size);
			// Bottom layout puts the baseline low. For a height of 60 and a size of 17, (60 - 17)
			// * 1.2 - 6 = 45.6, which truncates to 45.
			yTextOffset = (int)((hight_button - mFont_Botton_Size)*1.2F -hight_button*0.1F);
			break;
		
		case ALIGN_CENTER:		
			paint.setTextSize(mFont_Center_Size);	
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			float fontHeight = fontMetrics.bottom - fontMetrics.top;
			// Centers the font's full top-to-bottom box vertically, then turns that into a
			// baseline by subtracting the part that hangs below it.
			yTextOffset = (int)(hight_button - (hight_button - fontHeight) / 2 - fontMetrics.bottom);
			break;
		}
		canvas.drawText(mText, width_button / 2 + x_coordinate, y_coordinate + yTextOffset, paint);
	}
	
	private void showBitmap(Canvas canvas){
		int hight_button = getHeight();
		int width_button = getWidth();
		Paint paint = TataUtils.getPaint();
		// The drawable must be a BitmapDrawable. It is copied to a mutable ARGB_8888 bitmap on
		// every draw.
		mBitmap = ((BitmapDrawable)getDrawable()).getBitmap();
		Bitmap newbitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int xOffset = (width_button - newbitmap.getWidth()) / 2;
		int yOffset = 0;
		switch (mAlign) {
		case ALIGN_BOTTOM:
			// Bottom layout lifts the image by a tenth of the height. A height of 60 and an image
			// of 40 give 20 / 2 - 6 = 4.
			yOffset = (int)((hight_button - newbitmap.getHeight()) / 2 - hight_button*0.1f);
			break;
		
		case ALIGN_CENTER:	
			yOffset = (hight_button - newbitmap.getHeight()) / 2 ;
			break;
		}
		canvas.drawBitmap(newbitmap, xOffset, yOffset, paint);
		
			
	}
	
	static void definiteTextSize(Context context){
		// Runs only while a size is still unset. High density or more gives 17 and 18, anything
		// above low density gives 10 and 11, and otherwise both sizes are 8.
		if( 0 == mFont_Botton_Size | 0 == mFont_Center_Size){
		if(TataUtils.getScreenDensitySize(context) >= DisplayMetrics.DENSITY_HIGH){
			mFont_Botton_Size = 17;
			mFont_Center_Size = 18;
		}else if(TataUtils.getScreenDensitySize(context) > DisplayMetrics.DENSITY_LOW){
			mFont_Botton_Size = 10;
			mFont_Center_Size = 11;
		}else{
			mFont_Botton_Size = 8;
			mFont_Center_Size = 8;
			}
		}
	}

	
	
	public void showNinePatchWithText(Canvas canvas, String text
			, int textcolocr, int textsize,int resid,Context context) {
		int width_button =getWidth();
		
		Bitmap stringBitmap = TataUtils.createBitmapFromString(text,
				textcolocr, textsize,-1);
		int textWidth = stringBitmap.getWidth();
		int textHight = stringBitmap.getHeight();
		
		Paint mPaint = TataUtils.getPaint();
		
		// The badge is 1.3 times the text width and as tall as the text. It is drawn at the right
		// edge, 2 pixels from the top.
		Bitmap bitmap = TataUtils.creatNinePatchBitmapWithoutText(resid, (int)(textWidth*1.3F), textHight, context);
		canvas.drawBitmap(bitmap, width_button -bitmap.getWidth(), 2F, mPaint);
		mPaint.setTextSize(textsize);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		// The text is centered across the badge, with its baseline at 0.675 of the badge height.
		canvas.drawText(text, width_button - bitmap.getWidth()/2, bitmap.getHeight()*1.35F/2, mPaint);
		
	}
	
	private void showMessageNumWithNinepatchOnButton(Context context,Canvas canvas, int resid, 
			String text, int textcolor){
		// A count of zero draws no badge.
		if(mMessageNumber != 0 ){
			showNinePatchWithText(canvas, text, textcolor, mFont_Botton_Size, resid,context);	
		}
	}
	

}
