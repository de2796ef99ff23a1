/*
 * Draws scrolling line charts of sample ring buffers onto a SurfaceView from a background thread,
 * with a white background, horizontal grid, y-axis labels from 14 downward and two blue limit
 * lines. The surface callback starts a new drawing thread when the surface is created, records the
 * size when it changes, and stops and joins the thread when it is destroyed. The loop redraws
 * after waiting up to 200 ms, or sooner when update() notifies it. Callers create charts with
 * newTrend, feed values through Trend.sample and set the line count with setGrid.
 */
package br.com.torsavel.pHmetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class TrendView extends SurfaceView {
    private SurfaceHolder holder;
    private Thread thread;
    /**
     * running ends the drawing loop once cleared; showing only decides whether each pass draws.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicBoolean showing = new AtomicBoolean(true);
    /**
     * Written by surfaceChanged and read by the drawing thread; both stay 0 until the first
     * surfaceChanged, which draw_trend checks for.
     */
    private int w = 0; // Track frame width
    private int h = 0; // Track frame height
    private Paint pBackground = new Paint();
    private Paint pGrid = new Paint();
    private Paint pLimits = new Paint();
    /**
     * Lets the first pass draw at once instead of waiting; it is never set back, so a recreated
     * surface starts with a wait.
     */
    private boolean firstrun = true;
    /**
     * Number of grid lines and scale labels.
     */
    private int nGrid = 0;
    private ArrayList<Trend> trends = new ArrayList<Trend>();
    private int yAxisFontSize;
    private Context context;

    protected final int Y_AXIS_FONT_SIZE_DEFAULT = 20;

    /**
     * Fixed-size ring buffer in which index is the next slot to write, so once wrapped it also
     * holds the oldest value.
     */
    public class Trend
    {
        public float [] samples;
        public int index;
        public Paint paint;
        public boolean bipolar;

        public Trend( int size, int color, boolean bipolar ){
            samples = new float[size];
            paint = new Paint();
            paint.setColor( color );
            paint.setAntiAlias(true);

        	// Uses the outer view's context, which both constructors set before any trend can
        	// exist; parseFloat throws NumberFormatException on a non-numeric preference, and the
        	// default "2" gives a 10 px stroke.
        	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        	String slineTickness= sharedPreferences.getString("graphTickness", "2");

            Float lineTickness = Float.parseFloat(slineTickness);
            paint.setStrokeWidth(lineTickness*5);

            this.bipolar = bipolar;
            for( int i = 0; i < size; i++)
                samples[i] = 0;
            index = 0;
        }

        /**
         * With size 3, four samples leave index at 1, and slot 0 holds the fourth value.
         */
        public void sample( float value ){
            samples[index] = value;
            if( index == samples.length-1)
                index = 0;
            else
                index++;
        }
    }

    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // interrupt makes a pending wait throw, so the loop breaks without waiting out its 200
            // ms.
            running.set(false);
            thread.interrupt();
            // The surface goes away when this returns, so the thread must be done drawing on it.
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new Thread is made on every creation because a finished Thread cannot be started
            // again.
            running.set(true);
            thread = new Thread( draw_loop );
            thread.start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            TrendView.this.w = width;
            TrendView.this.h = height;
            Log.d("TrendView","w = "+TrendView.this.w+", h = "+TrendView.this.h);
        }
    };

    public Runnable draw_loop = new Runnable() {
        @Override
        public void run() {
            while( running.get() ) {

                // wait must hold the draw_loop monitor; the 200 ms timeout keeps redrawing even
                // when update() is never called.
                if( !firstrun ) {
                    synchronized( draw_loop ) {
                        try {
                            draw_loop.wait(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
                firstrun = false;

                if( showing.get() ) {
                    Canvas canvas = holder.lockCanvas();
                    synchronized (holder) {

                        TrendView.this.draw(canvas);
                    }

                    // Posting releases the canvas and shows the frame just drawn.
                    holder.unlockCanvasAndPost(canvas);
                }

            }
        }
    };

    public TrendView(Context context) {
        super(context);

    	this.context = context;
        this.yAxisFontSize = Y_AXIS_FONT_SIZE_DEFAULT;
        init();
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);

    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TrendView, 0, 0);
    	// Reads the first attribute of the TrendView styleable as the label size, defaulting to
    	// 20.
    	this.yAxisFontSize = a.getInteger(0, Y_AXIS_FONT_SIZE_DEFAULT);
    	a.recycle();

    	this.context = context;
        init();
    }

    public void init() {
        holder = getHolder();
        // Ties the drawing thread's lifetime to the surface through the callback.
        holder.addCallback(callback);
    }

    @Override
    public void draw(Canvas canvas) {
    	// Order sets layering: the background clears the previous frame and the limit lines end up
    	// on top.
    	draw_background(canvas);
    	draw_grid(canvas);
        draw_trends(canvas);
        draw_scale(canvas);
        draw_minmax(canvas);
    }

    public void draw_minmax(Canvas canvas) {
        pLimits.setColor(Color.BLUE);

    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	String sphmin = sharedPreferences.getString("PHmin", "0.0");
    	String sphmax = sharedPreferences.getString("PHmax", "14.0");
    	String slineTickness= sharedPreferences.getString("graphTickness", "2");

        Float phmin = Float.parseFloat(sphmin);
        Float phmax = Float.parseFloat(sphmax);
        Float lineTickness = Float.parseFloat(slineTickness);

        // Map the pH limits (0..14) onto the view height
    	float pmin = h - (h * phmin / 14);
    	float pmax = h - (h * phmax / 14);
    	pLimits.setStrokeWidth(lineTickness*5);

        // Example: with h = 700, PHmin 4 gives y = 500 and PHmax 14 gives y = 0, the top edge.
        canvas.drawLine(0, pmin, w, pmin, pLimits);
        canvas.drawLine(0, pmax, w, pmax, pLimits);
    }

    public void draw_scale(Canvas canvas) {
        float y;
        float dy;

        // Spaces labels so the first sits at 0 and the last at h; with h = 700 and 15 lines, dy is
        // 50 and the labels run 14 down to 0.
        dy = (float)h / (float)(nGrid-1);

        y = 0;

        Paint dtext = new Paint();

        dtext.setColor(Color.BLACK);
        dtext.setTextSize( yAxisFontSize );

	    for( int i = 0; i < nGrid; i++ ){
	    	canvas.drawText(" " + (14 - i), 10, y, dtext);
	        y += dy;
         }

    }

    public Trend newTrend(int size, int color, boolean bipolar ){
        Trend trend = new Trend( size, color, bipolar );
        trends.add(trend);
        return trend;
    }

    /**
     * Wakes the drawing loop early; notify also needs the draw_loop monitor.
     */
    public void update(){
        synchronized( draw_loop ) {
            draw_loop.notify();
        }
    }

    /**
     * Hiding keeps the thread alive but skips locking the canvas.
     */
    public void show( boolean show ){
        showing.set(show);
    }

    public void setGrid( int grid, int color ){
        pGrid.setColor(color);
        nGrid = grid;
    }

    private void draw_background(Canvas canvas) {
        pBackground.setColor(Color.WHITE);
        canvas.drawPaint(pBackground);
    }

    private void draw_grid(Canvas canvas ) {
        float x, y;
        float dy;

        // Same spacing as draw_scale so lines match labels; the extra line at h-1 stands in for
        // the last one at y = h, which lies below the last pixel row.
        dy = (float)h / (float)(nGrid-1);

        x = 0;
        y = 0;

	    for( int i = 0; i < nGrid; i++ ){
	        canvas.drawLine(x, y, w, y, pGrid);

	        y += dy;
         }
        canvas.drawLine( 0, h-1, w, h-1, pGrid );
    }

    private void draw_trend(Canvas canvas, Trend trend) {
        float ly = 0;
        float x, y;
        float dx;
        int index;

        if(w==0 || h==0)
            return;

        // The loop visits length-1 samples, so there are length-2 segments; with 102 slots, dx is
        // w/100 and the last point lands at x = w.
        dx = (float)w / (float)(trend.samples.length - 2 ) ;
        x = 0;

        // Start at the oldest sample of the ring buffer
        if( trend.index == trend.samples.length - 1 )
            index = 0;
        else
            index = trend.index + 1;

        // The slot at trend.index, which the next sample overwrites, is never drawn.
        while( index != trend.index ){

            // Unipolar values 0..1 map from bottom to top; bipolar values -1..1 do too, so with h
            // = 600 a bipolar 0 lands at y = 300.
            if( trend.bipolar )
                y = h * (1 - trend.samples[index]) / 2;
            else
                y = h * (1 - trend.samples[index]);

            // The first point only sets ly; segments start from the second point.
            if( x > 0 )
                canvas.drawLine(x-dx, ly, x, y ,trend.paint);
            ly = y;

            x+=dx;
            if( index == trend.samples.length-1)
                index = 0;
            else
                index++;
        }
    }

    private void draw_trends(Canvas canvas) {
        // Trends are drawn in creation order, so later ones paint over earlier ones.
        for( int i = 0; i < trends.size(); i++ )
            draw_trend(canvas,trends.get(i));
    }

}
