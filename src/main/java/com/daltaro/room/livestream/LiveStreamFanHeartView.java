/*
 * Animates hearts that float up the view, each on its own randomly bent three-point path while
 * turning, shrinking and fading. launchHearts adds particles staggered below the start line and
 * requests a redraw. Each onDraw moves every particle by the time since the last frame, drops
 * those past the path's end, and reschedules itself every 30 ms until none remain. A particle's y
 * counts up from the bottom and is flipped when drawn. setHeartMaxVerticalDistance should be
 * called before the first launch, because speed and paths are derived from it when resources load.
 */
package com.daltaro.room.livestream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveStreamFanHeartView extends View
{
    private Bitmap heartBitmap;
    /**
     * A synchronized list, and onDraw and launchHearts also lock the view itself, since
     * postInvalidate lets launches come from off the UI thread.
     */
    private final List<HeartParticle> hearts = Collections.synchronizedList( new ArrayList<HeartParticle>() );

    private Paint paint;
    private Matrix matrix;
    private long lastUpdateTime = 0L;
    private int heartMaxVerticalDistance = 0;
    /**
     * Pixels per millisecond, fixed at init as distance / 2000, so a heart crosses the full
     * distance in about two seconds; for example, 1000 px gives 0.5.
     */
    private float speed;

    private int heartX;
    private int heartSpacing;
    private final int heartCount = 3;
    private boolean initialized;
    private int rightMargin = 0;

    public LiveStreamFanHeartView( final Context context, final AttributeSet attrs, final int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
    }

    public LiveStreamFanHeartView( final Context context, final AttributeSet attrs )
    {
        super( context, attrs );
    }

    public LiveStreamFanHeartView( final Context context )
    {
        super( context );
    }

    @Override
    public synchronized void onDraw( final Canvas canvas )
    {
        if ( hearts.isEmpty() )
        {
            // Resetting the clock while idle stops the next launch from counting idle time as
            // movement, which would make hearts jump ahead.
            lastUpdateTime = 0L;
        }
        else
        {
            updateHearts();

            for ( final HeartParticle heart : hearts )
            {
                final float rotation = interpolateRotation( heart );
                drawHeart( heart.position, rotation, canvas );
            }
            // Schedules the next frame only while hearts remain; the empty branch schedules
            // nothing, so the animation stops.
            postInvalidateDelayed( 30 );
        }
    }

    public void setHeartMaxVerticalDistance( final int videoHeight )
    {
        heartMaxVerticalDistance = videoHeight;
    }

    public void setFanHeartRightMargin( final int rightMargin )
    {
        this.rightMargin = rightMargin;
    }

    public int getHeartMaxVerticalDistance()
    {
        return heartMaxVerticalDistance;
    }

    public synchronized void launchHearts( final int velocity, final int numHearts )
    {
        if ( numHearts < 1 )
        {
            return;
        }

        // Integer division staggers the hearts. For example, velocity 300 and 3 hearts give
        // margins 0, 100 and 200, which at speed 0.5 start them at y 0, -50 and -100. If numHearts
        // exceeds velocity, spacing is 0 and they all start together.
        final int spacing = velocity / numHearts;
        int margin = -spacing;
        for ( int i = 0; i < numHearts; ++i )
        {
            margin += spacing;
            addHeart( margin );
        }

        postInvalidate();
    }

    private void addHeart( final int verticalPosition )
    {
        final int rotateOption = 2;
        // Resources load on the first heart after construction or after reset.
        if ( !initialized )
        {
            initResources();
            speed = heartMaxVerticalDistance / 2000f;
            initialized = true;
        }

        // A random value from 0 to 2. It only shifts where the path starts and how far it steps;
        // every path still has heartCount points.
        int maxRotationOptions = ( int ) ( Math.random() * 3 );

        if ( maxRotationOptions > rotateOption )
        {
            maxRotationOptions = rotateOption;
        }

        final List<Point> points = createPathPoints( maxRotationOptions );
        final float offScreenY = verticalPosition * -speed;
        final Point startingPoint = new Point( points.get( 0 ).x, ( int ) ( offScreenY ) );
        hearts.add( new HeartParticle( startingPoint, points, createRotations() ) );
    }

    public void reset()
    {
        if ( heartBitmap != null )
        {
            heartBitmap.recycle();
            heartBitmap = null;
        }

        hearts.clear();
        initialized = false;
    }

    private void drawHeart( final Point startingPoint, final float rotation, final Canvas canvas )
    {
        // Nothing is drawn until the heart has risen half a bitmap height. Between half and one
        // full height, y is written back as height + 1, so the particle's stored position jumps
        // ahead and later moves continue from there.
        if ( startingPoint.y >= heartBitmap.getHeight() / 2 )
        {
            if ( startingPoint.y < heartBitmap.getHeight() )
            {
                startingPoint.y = heartBitmap.getHeight() + 1;
            }

            final int currentAlpha = computeAlpha( startingPoint.y );
            paint.setAlpha( currentAlpha );
            // y counts up from the bottom, so the bitmap's top-left corner is placed at
            // heartMaxVerticalDistance - y.
            matrix.setTranslate( startingPoint.x, heartMaxVerticalDistance - startingPoint.y );
            canvas.save();

            final float scale = computeScale( startingPoint.y );
            final float pivotX = startingPoint.x + ( heartBitmap.getWidth() / 2 );
            // The pivot is the bitmap's center at its drawn place, so rotating and scaling do not
            // move it; save and restore keep these transforms from affecting later hearts.
            final float pivotY = heartMaxVerticalDistance - startingPoint.y + ( heartBitmap.getHeight() / 2 );
            canvas.rotate( rotation, pivotX, pivotY );
            canvas.scale( scale, scale, pivotX, pivotY );
            canvas.drawBitmap( heartBitmap, matrix, paint );
            canvas.restore();
        }
    }

    private void updateHearts()
    {
        if ( lastUpdateTime == 0L )
        {
            if ( !hearts.isEmpty() )
            {
                //This is our first update. Set the last update time, but do nothing with it.
                lastUpdateTime = System.currentTimeMillis();
            }
        }
        else
        {
            final float heartMoveSpeed = ( heartMaxVerticalDistance / 2000f );
            final float update = ( System.currentTimeMillis() - lastUpdateTime ) * heartMoveSpeed;

            // Moves under one pixel are skipped without updating lastUpdateTime, so short frames
            // add up. For example, at speed 0.5 a 1 ms frame is skipped and the next frame
            // measures from the older time.
            if ( update < 1 )
            {
                return;
            }

            // This is a later update.  We have something to do this time.
            // Track this update time.  This is used to compute how far to advance hearts.
            lastUpdateTime = System.currentTimeMillis();
            // Finished hearts are removed after the loop, because removing them during iteration
            // would throw ConcurrentModificationException.
            final List<HeartParticle> toRemove = new ArrayList<>();

            // Migrate each heart.
            for ( final HeartParticle heart : hearts )
            {
                if ( !moveHeart( heart, update ) )
                {
                    // If the heart is finished, remove it for later.
                    toRemove.add( heart );
                }
            }

            // Remove every particle that is finished animating.
            if ( !toRemove.isEmpty() )
            {
                hearts.removeAll( toRemove );
            }
        }
    }

    private boolean moveHeart( final HeartParticle heart, final float update )
    {
        boolean heartMoved = true;
        final List<Point> points = heart.path;
        final Point startingPoint = heart.position;
        final float slopeOffset = 0.5f;

        // The cast drops the fraction. While y is still below zero the heart only rises and x
        // stays put.
        startingPoint.y += ( int ) update;
        if ( startingPoint.y >= 0 )
        {
            for ( int index = 1; index < points.size(); index++ )
            {
                int previousY = points.get( index - 1 ).y;
                final int targetY = points.get( index ).y;

                if ( ( startingPoint.y >= previousY ) && ( startingPoint.y <= targetY ) )
                {
                    final int previousX = points.get( index - 1 ).x;
                    final int targetX = points.get( index ).x;

                    float ratio = ( startingPoint.x * slopeOffset );
                    // This is the path's x on this segment, using integer math. The new x is half
                    // the old x plus half the path x, so the heart eases toward its path. For
                    // example, on segment (100,0)-(140,500) with y 250 and old x 100, the path x
                    // is 120 and the new x is 110.
                    final float slopeValue = ( targetX - previousX ) * ( startingPoint.y - previousY ) / ( targetY - previousY ) + previousX;
                    ratio += ( slopeValue * ( 1.0f - slopeOffset ) );
                    startingPoint.x = ( int ) ( ratio );
                    return heartMoved;
                }
            }

            // If we couldn't find one point, or two points, then something is wrong.  So don't move the heart.
            heartMoved = false;
        }

        // Reaching here with y at or above zero means y has passed the last point, and false makes
        // updateHearts remove the heart.
        return heartMoved;
    }

    private float interpolateRotation( final HeartParticle heart )
    {
        // Linear interpolation of the rotation between the two path points around the heart.
        final List<Point> points = heart.path;
        final List<Float> rotations = heart.rotations;
        final Point startingPoint = heart.position;

        for ( int i = 1; i < points.size(); i++ )
        {
            final int previousY = points.get( i - 1 ).y;
            final int currentY = points.get( i ).y;

            if ( ( startingPoint.y >= previousY ) && ( startingPoint.y <= currentY ) )
            {
                final float previousRotation = rotations.get( i - 1 );
                final float currentRotation = rotations.get( i );
                // For example, rotations 0 and 20 between y 0 and 500 give 10 at y 250. Outside
                // the path, including below zero, the rotation is 0.
                final float heightDiff = ( ( currentRotation - previousRotation ) * ( startingPoint.y - previousY ) ) / ( currentY - previousY );
                return previousRotation + heightDiff;
            }
        }
        return 0;
    }

    private int computeAlpha( final int y )
    {
        int alpha = 255;
        // Integer division gives half the distance. Hearts stay opaque in the lower half, then
        // fade linearly to 0 at the full distance; for example, distance 1000 and y 750 give ratio
        // 0.5 and alpha 127.
        final float alphaFraction = heartMaxVerticalDistance / 2;

        if ( y < alphaFraction )
        {
            return 255;
        }
        else
        {
            final float ratio = 1.0f - ( ( y - alphaFraction ) / alphaFraction );
            float alphaValue = 0.0f;

            if ( ratio < 0.0f )
            {
                alphaValue = 0.0f;
            }
            else if ( ratio > 1.0f )
            {
                alphaValue = 1.0f;
            }
            else
            {
                alphaValue = ratio;
            }

            alpha = ( int ) ( alphaValue * 255.0f );
        }

        return alpha;
    }

    private float computeScale( final int y )
    {
        // Scale goes from 1 at the bottom down to a floor of 0.6, reached at 40% of the distance;
        // for example, y 200 of 1000 gives 0.8. Negative y is clamped to 1.
        final float ratio = ( 1.0f - ( float ) y / heartMaxVerticalDistance );

        if ( ratio < 0.6f )
        {
            return 0.6f;
        }
        else if ( ratio > 1.0f )
        {
            return 1.0f;
        }
        else
        {
            return ratio;
        }
    }

    private void initResources()
    {
        if ( heartBitmap == null )
        {
            heartBitmap = UiHelper.drawableToBitmap( getContext(), R.drawable.ic_fan_heart );
        }

        hearts.clear();
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias( true );

        // Centers on the screen width, not the view's width. A nonzero right margin instead puts
        // the bitmap's right edge that far from the screen's right edge.
        heartX = AppUtils.getScreenSize( getContext() ).x / 2 - heartBitmap.getWidth() / 2;

        if ( rightMargin != 0 )
        {
            heartX = AppUtils.getScreenSize( getContext() ).x - rightMargin - heartBitmap.getWidth();
        }

        heartSpacing = getResources().getDimensionPixelSize( R.dimen.dp_ten );
    }

    private List<Point> createPathPoints( final int numPoints )
    {
        final List<Point> linePoints = new ArrayList<>();
        // With three points, the spacing is half the distance, so the points sit at y 0, half and
        // full; for example, 0, 500 and 1000.
        final int pointSpacing = heartMaxVerticalDistance / ( heartCount - 1 );

        //The x position offset based on the starting point and the number of heart animation points.
        int currentX = heartX + ( numPoints - 1 ) * heartSpacing;

        //The position of the next point.
        int nextX;

        //The offset between points on the x grid.
        float xStepValue = ( ( numPoints - 1 ) * 0.5f * heartSpacing) / ( heartCount - 1 );

        // A random sideways drift of up to ±0.75 spacing units. Below the random height
        // waveOffset, the drift grows in proportion to y.
        final float waveSquish = ( float ) ( Math.random() - 0.5 ) * heartSpacing * 1.5f;
        float waveOffset = ( float ) ( Math.random() ) * heartMaxVerticalDistance;
        int nextY = -pointSpacing;

        // x accumulates point by point. For example, with heartX 500, spacing 30, numPoints 2,
        // drift 10, waveOffset 600 and distance 1000, x starts at 530 and adds 0, then 15, then
        // 25, giving (530,0), (545,500) and (570,1000).
        for ( int currentPoint = 0; currentPoint < heartCount; ++currentPoint )
        {
            nextY += pointSpacing;
            if ( nextY < waveOffset )
            {
                nextX = ( int ) ( currentPoint * xStepValue + nextY * waveSquish / ( 1 + waveOffset ) );
            }
            else
            {
                nextX = ( int ) ( currentPoint * xStepValue + waveSquish );
            }

            //Increment by the curve value.
            currentX += nextX;

            final Point nextPoint = new Point( currentX, nextY );
            linePoints.add( nextPoint );
        }

        return linePoints;
    }

    private List<Float> createRotations()
    {
        final List<Float> retVal = new ArrayList<>();
        retVal.add( 0.0f );

        for ( int i = 1; i < heartCount; ++i )
        {
            // A random turn between -45 and 45 degrees, halved for the middle point. The first
            // point is always 0, so every heart starts upright.
            float rotation = ( ( float ) ( Math.random() - 0.5 ) * 90 );

            if ( i == 1 )
            {
                rotation /= 2;
            }

            retVal.add( rotation );
        }

        return retVal;
    }

    /**
     * position is the point that is moved and drawn each frame; path and rotations are parallel
     * lists of heartCount entries.
     */
    private static class HeartParticle
    {
        public final List<Point> path;
        public final Point position;
        public final List<Float> rotations;

        public HeartParticle( final Point position, final List<Point> path, final List<Float> rotations )
        {
            this.position = position;
            this.path = path;
            this.rotations = rotations;
        }
    }
}
