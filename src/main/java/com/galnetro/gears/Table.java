/*
 * Shows a 10 by 10 grid of gear ratios or rollouts around the pinion and spur counts passed in the
 * launching intent, and lets the user drag the grid to scroll it. onCreate passes the parent
 * layout to createTable. createTable reads the extras into fields, builds the string grid with
 * generateRatios or generateRollouts (both filled through addLegends and calculateGearRatio), then
 * adds TextView rows while adding up an estimated width and height. onTouch uses those sizes, kept
 * in tableWidth and tableHeight, as scroll limits, so updateTableTextSize recomputes them when a
 * preference result changes the text size.
 */
package com.galnetro.gears;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;

public class Table extends BaseActivity implements View.OnTouchListener
{
	/**
	 * Index 5 in each direction holds the passed-in value, cells 1 to 9 cover offsets -4 to +4,
	 * and index 0 holds the legends.
	 */
	private static final int ROWS = 10;
	private static final int COLUMNS = 10;
	/**
	 * Fixed id so updateTableTextSize can find the table again with findViewById.
	 */
	private static final int TABLE_ID = 1965;
	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	/**
	 * ACTION_DOWN sets this to DRAG and ACTION_UP sets it back to NONE; ACTION_MOVE scrolls only
	 * while it is DRAG.
	 */
	private int touchState = NONE;
	private float startX = 0;
	private float startY = 0;
	/**
	 * Scroll offset captured at ACTION_DOWN; each move is applied relative to this offset, not to
	 * the previous move.
	 */
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * Estimated content size in pixels, recomputed by createTable and updateTableTextSize and used
	 * as the scroll limit.
	 */
	private int tableWidth;
	private int tableHeight;
	private TableLayout table = null;
	
	private double transmissionRatio;
	private int pinion;
	private int spur;
	private double tireDiameter;
	
	private static final float DEFAULT_TABLE_TEXT_SIZE = 17; 
	private static final int MIN_TABLE_TEXT_SIZE = 10; 
	private static final int MAX_TABLE_TEXT_SIZE = 50; 
	private static final String PREF_TABLE_TEXT_SIZE = "tableTextSize"; 
	/**
	 * Size passed to TextView.setTextSize; it is clamped to
	 * MIN_TABLE_TEXT_SIZE..MAX_TABLE_TEXT_SIZE whenever the preference parses.
	 */
	private float tableTextSize;
	
	/**
	 * Two decimals for every computed cell, and also the format of the default preference string.
	 */
	private DecimalFormat decimalFormatter = new DecimalFormat("0.00");
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table);
		
		// Add Table to Parent Layout
		ViewGroup parentLayout = findViewById(R.id.result_parent);
		createTable(parentLayout);
	}
	
	private void createTable(ViewGroup parent)
	{
		Intent intent = getIntent();
		String action = intent.getStringExtra(KEY_ACTION);
		transmissionRatio = intent.getDoubleExtra(Gears.KEY_TRANSMISSION_RATIO, 0);
		pinion = intent.getIntExtra(Gears.KEY_PINION, 0);
		spur = intent.getIntExtra(Gears.KEY_SPUR, 0);
		tireDiameter = intent.getDoubleExtra(Gears.KEY_TIRE_DIAMETER, 0);
		
		String[][] data; 
		// Any action other than KEY_ACTION_GEAR_RATIO shows rollouts. The action extra must be present.
		// Missing numeric extras default to 0.
		if(action.equals(Gears.KEY_ACTION_GEAR_RATIO))	data = generateRatios();
		else data = generateRollouts();
	
		TableLayout table = new TableLayout(this);
		table.setId(TABLE_ID);		
		table.setOnTouchListener(this);
		table.setClipChildren(false);
		table.setClipToPadding(false);
		table.setColumnStretchable(0, false);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		
		params.setMargins(1,1,1,1);    
		tableTextSize=getTableTextSizePreference();
		
		// Row height is measured once on the first row and reused for all rows
		int rowHeight = 0;
		tableWidth = 0;
		tableHeight = 0;
		
		for (int r = 0; r < ROWS; r++)
		{
			TableRow row = new TableRow(table.getContext());
			table.addView(row);
			int rowWidth = 0;
			
			for (int c = 0; c < COLUMNS; c++)
			{
				TextView textView = new TextView(row.getContext());
				textView.setText(data[r][c]);
				textView.setPadding(5, 1, 5, 1);
				textView.setTextSize(tableTextSize);
				// Legend row and column get a dark background; body cells are light gray on even
				// rows and white on odd rows, with dark text.
				if (r==0 || c==0) textView.setBackgroundColor(Color.DKGRAY);
				else
				{
					if (r % 2 == 0) textView.setBackgroundColor(Color.LTGRAY);
					else textView.setBackgroundColor(Color.WHITE);
					textView.setTextColor(Color.DKGRAY);
				}
				
				// Marks in red the two legends for the passed-in pinion and spur and the cell at
				// row 5, column 5 where they meet.
				if ( (r == 5 && (c == 0 || c==5) ) || c == 5 && r == 0) textView.setTextColor(Color.RED);
				row.addView(textView, params);
				
				// Estimates the row width from the text's pixel width plus padding and margins,
				// since layout has not run yet at this point.
				rowWidth += textView.getPaint().measureText(data[r][c]) + textView.getPaddingLeft() +
					textView.getPaddingRight() + params.leftMargin + params.rightMargin; 
					
				// Only row 0, column 1 is measured, and that height is added once for every row.
				if (r == 0 && c == 1) 
					{
						textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
						rowHeight = textView.getMeasuredHeight() + textView.getPaddingTop() + textView.getPaddingBottom() + params.topMargin + params.bottomMargin;
					}
			}
			if (rowWidth > tableWidth) tableWidth = rowWidth;
			tableHeight += rowHeight ;
		}
		// The table's height is fixed to the summed row heights, which lets content extend past
		// the screen for scrolling.
		table.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, tableHeight));
		parent.addView(table);
	}
	
	private String[][] generateRatios()
	{
		// Create data array
		String[][] ratios = new String[ROWS][COLUMNS];
		
		// Add legends to data array
		ratios = addLegends(pinion, spur, ratios);
		
		// Calculate all ratios
		for (int s = 1; s < ROWS; s++)
		{
			for (int p = 1; p < COLUMNS; p++)
			{
				// Row p and column s both map index 5 to the passed-in values, e.g. pinion 20,
				// spur 80 and ratio 2.0 give 80/20*2.0 = 8.00 at p=5, s=5, and p=4 uses pinion 19.
				double gearRatio = calculateGearRatio(transmissionRatio, pinion+p-5, spur+s-5);
				ratios[p][s] = decimalFormatter.format(gearRatio);
			}
		}
		return (ratios);
	}
	
	private String[][] generateRollouts()
	{
		// Create data array
		String[][] rollouts = new String[ROWS][COLUMNS];
		// Add legends to data array
		rollouts = addLegends(pinion, spur, rollouts);
		
		// Calculate all rollouts
		for (int s = 1; s < ROWS; s++)
		{
			for (int p = 1; p < COLUMNS; p++)
			{
				double gearRatio = calculateGearRatio(transmissionRatio, pinion+p-5, spur+s-5);
				// For example, tire diameter 60 and ratio 8.00 give pi*60/8 = 23.56, in the same
				// length unit as the diameter.
				double rollout = calculateRollout(gearRatio, tireDiameter);
				rollouts[p][s] = decimalFormatter.format(rollout);
			}
		}
		return (rollouts);
	}
	
	/**
	 * Fills row 0 with spur counts and column 0 with pinion counts, offset so that index 5 equals
	 * the input; spur 80 gives 76 to 84 across the top.
	 */
	private String[][] addLegends(int pinion, int spur, String[][] data)
	{
		data[0][0] = "";
		for (int i = 1; i < COLUMNS; i++) data[0][i] = String.valueOf(i + spur - 5);
		for (int i = 1; i < ROWS; i++) data[i][0] = String.valueOf(i + pinion - 5);
		return data;
	}
	
	// Gear Ratio = Spur / Pinion x Transmission Ratio
	private double calculateGearRatio(double transmissionRatio, int pinion, int spur)
	{
		// The cast comes before the division so the result is not cut down by integer division; a
		// zero pinion gives an infinite or NaN double rather than an exception.
		return ((double)spur / pinion * transmissionRatio);
	}
	
	private double calculateRollout(double gearRatio, double tireDiameter)
	{
		// Divides one tire circumference by the gear ratio.
		double circumference = Math.PI * tireDiameter;
		return (circumference / gearRatio);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_CODE_PREFERENCES re-reads the text size. resultCode is not checked.
		if (requestCode == REQUEST_CODE_PREFERENCES)
		{
			tableTextSize = getTableTextSizePreference();
			updateTableTextSize(tableTextSize);
		}
	}
	
	private float getTableTextSizePreference()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		float size = DEFAULT_TABLE_TEXT_SIZE;
		try
		{
			// The preference is stored as a string. When it is absent, the default is the
			// formatted 17.00, and any parse failure is caught below, which leaves the size at 17.
			size = Float.parseFloat(settings.getString(PREF_TABLE_TEXT_SIZE, decimalFormatter.format(size)));
			size = verifyTableTextSize(size);
		}
		catch (Exception e) {}
		return size;
	}
	
	private float verifyTableTextSize(float tableTextSize)
	{

		// E.g. 5 becomes 10 and 60 becomes 50; values in range pass through unchanged.
		if (tableTextSize < MIN_TABLE_TEXT_SIZE) tableTextSize = MIN_TABLE_TEXT_SIZE;
		else if (tableTextSize > MAX_TABLE_TEXT_SIZE) tableTextSize = MAX_TABLE_TEXT_SIZE;
		return tableTextSize;
	}
	
	private void updateTableTextSize(float tableTextSize)
	{
		// Works on the TextViews that already exist, so createTable must have run first.
		TableLayout table = findViewById(TABLE_ID);
		int rcount = table.getChildCount();
		int rowHeight = 0;
		tableWidth = 0;
		tableHeight = 0;

		for (int r = 0; r < rcount; r++)
		{
			TableRow row = (TableRow) table.getChildAt(r);
			int ccount = row.getChildCount();
			int rowWidth = 0;
			
			for (int c = 0; c < ccount; c++)
			{
				TextView textView = (TextView) row.getChildAt(c);
				textView.setTextSize(tableTextSize);
				TableRow.LayoutParams params = (TableRow.LayoutParams) textView.getLayoutParams();
				
				// Uses the same width and height estimate as createTable, taken from each cell's
				// current text and layout params.
				rowWidth += textView.getPaint().measureText(textView.getText().toString()) + textView.getPaddingLeft() +
				textView.getPaddingRight() + params.leftMargin + params.rightMargin; 
				
				if (r == 0 && c == 1) 
				{
					textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					rowHeight = textView.getMeasuredHeight() + textView.getPaddingTop() + textView.getPaddingBottom() + params.topMargin + params.bottomMargin;
				}
			}
			if (rowWidth > tableWidth) tableWidth = rowWidth;
			tableHeight += rowHeight;
		}
		table.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, tableHeight));
		ViewGroup parentLayout = findViewById(R.id.result_parent);
		// The table is still a child of this parent; removing all views first avoids adding a view
		// that already has a parent, which Android rejects.
		parentLayout.removeAllViews();
		parentLayout.addView(table);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Get coordinates of touch event.
		float x = event.getX(0);
		float y = event.getY(0);
		// Masking strips the pointer index bits; only the first pointer's coordinates are used.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				touchState = DRAG;
				startX = x;
				startY = y;
				if (DEBUG) Log.d(LOG_TAG, "ACTION_DOWN: viewSize: " + v.getWidth() + ", " + v.getHeight());
				if (DEBUG) Log.d(LOG_TAG, "ACTION_DOWN: tableSize: " + tableWidth + ", " + tableHeight);
				if (DEBUG) Log.d(LOG_TAG, "ACTION_DOWN: DRAG start: " + x + ", " + y);
				// Keeps the touched view for ACTION_MOVE, which scrolls this field rather than v.
				table = (TableLayout)v;
				scrollX = table.getScrollX();
				scrollY = table.getScrollY();
				if (DEBUG) Log.d(LOG_TAG, "ACTION_DOWN: DRAG scroll: " + scrollX + ", " + scrollY);

				break;
			}
			case MotionEvent.ACTION_UP:
			{
				touchState = NONE;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if (touchState == DRAG)
				{
					// Calculate the new scroll position, clamped to the table bounds
					int viewWidth = v.getWidth();
					// The visible height is taken as the screen height less a fixed amount, not
					// the view's own height.
					int viewHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels - 150;
					int maxX = tableWidth - viewWidth;
					int maxY = tableHeight - viewHeight;
					// Dragging right or down scrolls toward the left or top, e.g. a start scroll
					// of 100 with the finger moved 30 px right gives 70.
					int newX = -(int) (event.getX(0) - startX) + scrollX;
					int newY = -(int) (event.getY(0) - startY) + scrollY;
					// Clamps to 0..max; when the table is smaller than the view, max is negative
					// and the position stays 0.
					if (newX < 0 || maxX < 0) newX = 0;
					else if (newX > maxX) newX = maxX;
					if (newY < 0 || maxY < 0) newY = 0;
					else if (newY > maxY) newY = maxY;
					if (DEBUG) Log.d(LOG_TAG, "ACTION_MOVE: DRAG new: " + newX + ", " + newY);
					table.scrollTo(newX, newY);
				}
				break;
			}
		}
		// Returning true consumes ACTION_DOWN, so the view goes on receiving the move and up
		// events of the gesture.
		return (true);
	}
}
