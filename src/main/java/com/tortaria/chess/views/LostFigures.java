package com.tortaria.chess.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortaria.chess.Figures;
import com.tortaria.chess.R;

/**
 * <p>A simple widget that shows which figures have been
 * lost so far and how many of a figure.</p>
 */
public class LostFigures extends LinearLayout {

	/**
	 * One counter per figure type for the first five Figures ordinals; later ordinals are ignored
	 * in add().
	 */
	private int[] count = new int[5];
	private Animation scaleAnim;
	private Drawable[] drawables = new Drawable[5];

	public LostFigures(Context context) {
		super(context);
		init();
	}

	public LostFigures(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before init(), because reset() in init() reads drawables.
		initAttributes(attrs);
		init();
	}

	public LostFigures(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs);
		init();
	}

	/**
	 * Init all those XML attributes
	 * @param attrs The XML attributes
	 */
	private void initAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LostFigures);

		Resources res = getResources();
		// Index 0 is the first attribute of the LostFigures styleable; it must reference an array
		// resource of drawables.
		int resId = a.getResourceId(0,0);
		TypedArray imgs = res.obtainTypedArray(resId);
		// The array needs at least five entries, because setDrawables reads indices 0 to 4.
		drawables = new Drawable[imgs.length()];
		for (int i=0; i<imgs.length(); i++) {
			drawables[i] = imgs.getDrawable(i);
		}
	    // Drawables are copied out first, so both typed arrays can be recycled.
	    imgs.recycle();

		a.recycle();
	}

	/**
	 * Initialize the layout
	 */
	private void init() {

		inflate(getContext(), R.layout.view_lostfigures, this);
		scaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scale);

		reset();

	}

	/**
	 * Resets the widget and deletes all information about lost figures
	 * that was added before
	 */
	public void reset() {
		count = new int[5];
		setCount();
		setDrawables();
	}

	/**
	 * Set all figures based on the XML attributes
	 */
	private void setDrawables() {
		// Slot i maps to views ivImage(i+1) and tvCount(i+1), which the layout must define:
		// ordinal 2 uses ivImage3 and tvCount3.
		for (int i=0; i<5; i++) {
			int resId = getContext().getResources().getIdentifier( "ivImage" + (i+1), "id", getContext().getPackageName());
			ImageView iv = findViewById(resId);
			iv.setImageDrawable(drawables[i]);
		}
	}

	private void setCount() {
		for (int i=0; i<5; i++) {
			int resId = getContext().getResources().getIdentifier( "tvCount" + (i+1), "id", getContext().getPackageName());
			TextView tvCount = findViewById(resId);
			tvCount.setText(String.valueOf(count[i]));
		}
	}

	/**
	 * Adds a new lost figure of the given type to the widget
	 * @param figure The figure type
	 */
	public void add(Figures figure) {
		int pos = figure.ordinal();

		if (pos < 0 || pos > 4) {
			return;
		}

		// Only the affected slot changes, but every count label is refreshed.
		count[pos]++;
		setCount();

		// Animations
		int imgId = getContext().getResources().getIdentifier( "ivImage" + (pos+1), "id", getContext().getPackageName());
		ImageView iv = findViewById(imgId);
		int countId = getContext().getResources().getIdentifier( "tvCount" + (pos+1), "id", getContext().getPackageName());
		TextView tvCount = findViewById(countId);
		// The same Animation instance drives both the image and its count label.
		iv.startAnimation(scaleAnim);
		tvCount.startAnimation(scaleAnim);
	}


}
